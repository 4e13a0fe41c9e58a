/*
 * Turns the book-city JSON response into a list of CityModule objects, one per usable module
 * entry. parser walks the "dt" array. parseModule reads each entry's items, books from "List" or
 * themes from "Themes" as a fallback, and wraps them with title, footer and image entries in a
 * type-specific transfer object. ParsedModule later builds the matching view from that type.
 * Entries that are not objects, have no items or an unknown type, or are entrance rows with fewer
 * than three items are dropped silently, so the result can be shorter than the array.
 */
package com.free.hot.novel.newversion.ui.bookcity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.free.hot.novel.newversion.ui.bookcity.module.Card4Module;
import com.free.hot.novel.newversion.ui.bookcity.module.EntranceModule;
import com.free.hot.novel.newversion.ui.bookcity.module.HotGossipModule;
import com.free.hot.novel.newversion.ui.bookcity.module.HotThemeModule;
import com.free.hot.novel.newversion.ui.bookcity.module.NoticeModule;
import com.free.hot.novel.newversion.ui.bookcity.module.OperationModule;
import com.free.hot.novel.newversion.ui.bookcity.module.ViewPagerModule;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.free.hot.novel.newversion.ui.bookcity.to.Card4TO;
import com.free.hot.novel.newversion.ui.bookcity.to.EntranceTO;
import com.free.hot.novel.newversion.ui.bookcity.to.HotGossipTO;
import com.free.hot.novel.newversion.ui.bookcity.to.HotThemeTO;
import com.free.hot.novel.newversion.ui.bookcity.to.ListModuleTO;
import com.free.hot.novel.newversion.ui.bookcity.to.ModuleItemTO;
import com.free.hot.novel.newversion.ui.bookcity.to.NoticeTO;
import com.free.hot.novel.newversion.ui.bookcity.to.OperationTO;
import com.free.hot.novel.newversion.ui.bookcity.to.ViewPagerTO;
import com.zh.base.module.BookItem;
import com.zh.base.module.CityModule;
import com.zh.base.module.ModuleData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the book city's module list (GetBookStoreModulesNew) into CityModules.
 * <pre>
 * {"st": 1, "dt": [ module, ... ]}
 * module: {"Type": int, "Title": text, "More": item or text, "MoreType": int, "MoreId": int,
 *          "Image": item, "Notice": text, "List": [item, ...], "Themes": [theme, ...]}
 * item:   {"BookId", "Name", "Author", "Summary", "IconUrl", "Category", "Tag", "TagBgColor",
 *          "ClickType", "OperationId", "ClickWebViewUrl"}
 * theme:  {"btid", "na", "icu", "sm", "rm"}
 * </pre>
 * Types: 1 two-column book grid (Card4), 2 book list (HotGossip), 3 operation grid, 4 theme list
 * (HotTheme), 5 entrance tiles, 6 notice ticker, 11 banner pager. The items are "List", or
 * "Themes" (book lists, opened as such) when "List" is empty. Title, More and Image are optional;
 * a "More" given as text opens the ranking lists when MoreType is 1, else the book list of that
 * type (GetBookList's type: 3 module, 4 book list) and MoreId. Modules of an unknown type or
 * without items are left out. The items are opened as their ClickType says (see
 * BookCityOnClickDispatcher).
 */
public class BookCityPageParser {

    /**
     * Type codes as they appear in the "Type" field; parseModule and ParsedModule.generateModule
     * must handle the same set.
     */
    public static final int TYPE_CARD4 = 1;
    public static final int TYPE_HOT_GOSSIP = 2;
    public static final int TYPE_OPERATION = 3;
    public static final int TYPE_HOT_THEME = 4;
    public static final int TYPE_ENTRANCE = 5;
    public static final int TYPE_NOTICE = 6;
    public static final int TYPE_VIEW_PAGER = 11;

    /** MoreType of a "More" text that leads to the ranking lists. */
    private static final int MORE_RANKING = 1;

    /** Empty list, never null, for a null object, a "st" other than 1 or no "dt" array. */
    public ArrayList<CityModule> parser(JSONObject obj) {
        // The list is created first so every early exit returns an empty, mutable list.
        ArrayList<CityModule> modules = new ArrayList<CityModule>();
        if (obj == null || obj.optInt("st") != 1) {
            return modules;
        }
        JSONArray ja = obj.optJSONArray("dt");
        if (ja == null) {
            return modules;
        }
        for (int i = 0; i < ja.length(); i++) {
            // optJSONObject yields null for an entry that is not an object, and that entry is
            // skipped instead of failing the whole page.
            JSONObject moduleObj = ja.optJSONObject(i);
            if (moduleObj != null) {
                CityModule module = parseModule(moduleObj);
                if (module != null) {
                    modules.add(module);
                }
            }
        }
        return modules;
    }

    private CityModule parseModule(JSONObject obj) {
        // A missing "Type" reads as 0, which matches no case, so the module is dropped.
        int type = obj.optInt("Type");
        List<BookItem> items = parseItems(obj.optJSONArray("List"));
        // Themes are read only when "List" yields nothing; a module that has both never uses its
        // themes.
        if (items.isEmpty()) {
            items = parseThemes(obj.optJSONArray("Themes"));
        }
        if (items.isEmpty()) {
            return null;
        }
        ModuleData data;
        switch (type) {
            // Notice data is not a ListModuleTO: it keeps only the notice text, the title and the
            // items, so any "More" or "Image" keys are ignored.
            case TYPE_NOTICE: {
                NoticeTO noticeTO = new NoticeTO();
                noticeTO.notice = optText(obj, "Notice");
                noticeTO.name = optText(obj, "Title");
                noticeTO.list.addAll(items);
                data = noticeTO;
                break;
            }
            case TYPE_ENTRANCE:
                if (items.size() < 3) {
                    // The entrance row shows three or four tiles.
                    return null;
                }
                data = fillListModule(new EntranceTO(), obj, items);
                break;
            case TYPE_CARD4:
                data = fillListModule(new Card4TO(), obj, items);
                break;
            case TYPE_HOT_GOSSIP:
                data = fillListModule(new HotGossipTO(), obj, items);
                break;
            case TYPE_HOT_THEME:
                data = fillListModule(new HotThemeTO(), obj, items);
                break;
            case TYPE_OPERATION:
                data = fillListModule(new OperationTO(), obj, items);
                break;
            case TYPE_VIEW_PAGER:
                data = fillListModule(new ViewPagerTO(), obj, items);
                break;
            default:
                return null;
        }
        // Type and data travel together; the view is built only later, when generateModule is
        // called with an activity.
        return new ParsedModule(type, data);
    }

    /**
     * Mutates and returns the given object so each case can assign the result directly.
     */
    private ListModuleTO fillListModule(ListModuleTO to, JSONObject obj, List<BookItem> items) {
        to.list.addAll(items);
        String title = optText(obj, "Title");
        // A missing or empty title leaves titleTO null, which is how a module without a header is
        // represented.
        if (!TextUtils.isEmpty(title)) {
            to.titleTO = new ModuleItemTO();
            to.titleTO.name = title;
        }
        // An object "More" wins over a text one; optJSONObject returns null for a string value, so
        // the else branch then reads it as text.
        JSONObject more = obj.optJSONObject("More");
        if (more != null) {
            to.footTO = fillItem(new ModuleItemTO(), more);
        } else if (!TextUtils.isEmpty(optText(obj, "More"))) {
            to.footTO = new ModuleItemTO();
            to.footTO.name = optText(obj, "More");
            // Example: {"More":"All","MoreType":1,"MoreId":7} gives a ranking footer; with
            // MoreType 4 it gives a CLICK_BOOK_LIST footer with typeId 4, operationId 7 and the
            // module title as its description.
            if (obj.optInt("MoreType") == MORE_RANKING) {
                to.footTO.clickType = BookCityOnClickDispatcher.CLICK_RANKING;
                // The dispatcher opens the ranking lists without reading this id.
                to.footTO.operationId = obj.optInt("MoreId");
            } else {
                to.footTO.clickType = BookCityOnClickDispatcher.CLICK_BOOK_LIST;
                to.footTO.typeId = obj.optInt("MoreType");
                to.footTO.operationId = obj.optInt("MoreId");
                // The dispatcher passes the description as the book list screen's "title" extra.
                to.footTO.description = title;
            }
        }
        JSONObject image = obj.optJSONObject("Image");
        if (image != null) {
            to.imageTO = fillItem(new ModuleItemTO(), image);
        }
        return to;
    }

    private List<BookItem> parseItems(JSONArray ja) {
        List<BookItem> items = new ArrayList<BookItem>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject itemObj = ja.optJSONObject(i);
                if (itemObj != null) {
                    // Each object element becomes one item; other elements are skipped, so item
                    // positions can differ from array indexes.
                    items.add(parseItem(itemObj));
                }
            }
        }
        return items;
    }

    private List<BookItem> parseThemes(JSONArray ja) {
        List<BookItem> themes = new ArrayList<BookItem>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject themeObj = ja.optJSONObject(i);
                if (themeObj != null) {
                    // Themes carry no ClickType of their own; they are always opened as a book
                    // collection.
                    themes.add(new BookTOBuilder()
                            .clickType(BookCityOnClickDispatcher.CLICK_BOOK_COLLECTION)
                            .bookTypeId(themeObj.optInt("btid"))
                            .iconUrl(optText(themeObj, "icu"))
                            .name(optText(themeObj, "na"))
                            .summary(optText(themeObj, "sm"))
                            .collectionAd(optText(themeObj, "rm"))
                            .build());
                }
            }
        }
        return themes;
    }

    private BookItem parseItem(JSONObject obj) {
        return new BookTOBuilder()
                .iconUrl(optText(obj, "IconUrl"))
                .name(optText(obj, "Name"))
                .summary(optText(obj, "Summary"))
                .author(optText(obj, "Author"))
                .tag(optText(obj, "Tag"))
                .tagBgColor(obj.optInt("TagBgColor", -1))
                .category(optText(obj, "Category"))
                .bookId(obj.optLong("BookId"))
                .clickType(obj.optInt("ClickType"))
                .operationId(obj.optInt("OperationId"))
                .clickWebViewUrl(optText(obj, "ClickWebViewUrl"))
                .build();
    }

    /** Copies the item fields onto a title/footer/image entry. */
    private ModuleItemTO fillItem(ModuleItemTO to, JSONObject obj) {
        // Reuses parseItem so footer and image entries accept the same keys as list items; tag,
        // category and tag colour are not copied over.
        BookItem item = parseItem(obj);
        to.iconUrl = item.iconUrl;
        to.name = item.name;
        to.description = item.description;
        to.author = item.author;
        to.bookId = item.bookId;
        to.clickType = item.clickType;
        to.operationId = item.operationId;
        to.clickWebViewUrl = item.clickWebViewUrl;
        return to;
    }

    /** The text of a key, with a missing key or JSON null read as "". */
    private static String optText(JSONObject obj, String key) {
        // isNull is true both for an absent key and for JSON null; Android's optString would
        // return the text "null" for the latter.
        if (obj.isNull(key)) {
            return "";
        }
        return obj.optString(key);
    }

    /**
     * A module read from the server: its type picks the view that shows its data.
     */
    private static class ParsedModule extends CityModule {
        private final int type;
        private final ModuleData data;

        ParsedModule(int type, ModuleData data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public View generateModule(Activity activity) {
            // A new view is built on each call; ParsedModule is only created in parseModule with
            // an accepted type, so the null branch is not reached.
            switch (type) {
                case TYPE_CARD4:
                    return new Card4Module(activity, data);
                case TYPE_HOT_GOSSIP:
                    return new HotGossipModule(activity, data);
                case TYPE_OPERATION:
                    return new OperationModule(activity, data);
                case TYPE_HOT_THEME:
                    return new HotThemeModule(activity, data);
                case TYPE_ENTRANCE:
                    return new EntranceModule(activity, data);
                case TYPE_NOTICE:
                    return new NoticeModule(activity, data);
                case TYPE_VIEW_PAGER:
                    return new ViewPagerModule(activity, data);
                default:
                    return null;
            }
        }

        @Override
        public int returnModuleType() {
            return type;
        }
    }
}
