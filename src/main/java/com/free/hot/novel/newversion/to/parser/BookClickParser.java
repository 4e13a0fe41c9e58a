/*
 * Maps a list response into BookItem objects. parser walks the "dt" array, and parseBook reads one
 * entry's display fields (icon, name, summary, author, tag, category) plus the ids and click
 * settings, then assembles them with BookTOBuilder. Missing keys become "" through optString or 0
 * through optInt.
 */
package com.free.hot.novel.newversion.to.parser;

import android.text.TextUtils;

import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.zh.base.module.BookItem;
import com.zh.base.thread.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookClickParser {
    public ArrayList<BookItem> parser(JSONObject obj) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        // A null object or an absent "dt" array yields an empty list.
        if (obj != null) {
            JSONArray ja = obj.optJSONArray("dt");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject itemObj = ja.optJSONObject(i);
                    list.add(parseBook(itemObj));
                }
            }
        }

        return list;
    }

    private BookItem parseBook(JSONObject obj) {
        String iconUrl = obj.optString("IconUrl");
        String name = obj.optString("Name");
        String summary = obj.optString("Summary");
        String author = obj.optString("Author");
        String tag = obj.optString("Tag");
        String tagBgColorStr = obj.optString("TagBgColor");
        int tagBgColor = -1;
        // TagBgColor stays -1 when the key is absent. The check against the text "null" covers a
        // JSON null, which optString returns as that word. Any other text that is not a decimal
        // integer makes Integer.parseInt throw NumberFormatException, and nothing here catches it,
        // so it leaves parser.
        if (!TextUtils.isEmpty(tagBgColorStr) && !"null".equals(tagBgColorStr)) {
            tagBgColor = Integer.parseInt(tagBgColorStr);
        }
        String category = obj.optString("Category");
        int bookId = obj.optInt("BookId");
        int clickType = obj.optInt("ClickType");
        Logger.logInfo("ClickType===" + clickType);
        int operationId = obj.optInt("OperationId");
        String clickWebViewUrl = obj.optString("ClickWebViewUrl");

        return new BookTOBuilder()
                .iconUrl(iconUrl)
                .name(name)
                .summary(summary)
                .author(author)
                .tag(tag)
                .tagBgColor(tagBgColor)
                .category(category)
                .bookId(bookId)
                .clickType(clickType)
                .operationId(operationId)
                .clickWebViewUrl(clickWebViewUrl)
                .build();

    }
}
