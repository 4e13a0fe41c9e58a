/*
 * Reads a single book's detail from the object under "dt" and builds one BookItem from it,
 * including price, return message, latest chapter name, source and two string lists. Unlike the
 * list parsers, parser is static and returns null, not an empty value, when the input or its "dt"
 * object is missing, so callers must check for null.
 */
package com.free.hot.novel.newversion.to.parser;

import android.text.TextUtils;

import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.zh.base.module.BookItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailParser {
    public static BookItem parser(JSONObject object) {
        BookItem item = null;
        if (object != null) {
            JSONObject obj = object.optJSONObject("dt");
            if (obj != null) {
                item = parseBook(obj);
            }
        }
        return item;
    }


    private static BookItem parseBook(JSONObject obj) {
        String iconUrl = obj.optString("IconUrl");
        String name = obj.optString("Name");
        String author = obj.optString("Author");
        String summary = obj.optString("Summary");
        String returnMsg = obj.optString("ReturnMessage");
        String tag = obj.optString("Tag");
        String tagBgColorStr = obj.optString("TagBgColor");
        String lastChapterName = obj.optString("LastChapterName");
        String bookSourceUrl = obj.optString("BookSource");
        int vipPrice = obj.optInt("VipPrice");
        int tagBgColor = -1;
        // Same TagBgColor rule as the list parsers: -1 for empty text or the JSON null text,
        // otherwise a decimal int, where non-numeric text throws NumberFormatException out of
        // parser.
        if (!TextUtils.isEmpty(tagBgColorStr) && !"null".equals(tagBgColorStr)) {
            tagBgColor = Integer.parseInt(tagBgColorStr);
        }
        int bookId = obj.optInt("BookId");
        int bookType = obj.optInt("Btid");
        JSONArray desJa = obj.optJSONArray("DesList");
        // size stays 0 when DesList is absent, so the loop below never reads from the null array.
        int size = 0;
        if (desJa != null) {
            size = desJa.length();
        }
        ArrayList<String> descList = new ArrayList<String>();
        String tempDes = null;
        JSONObject itemObj = null;
        for (int i = 0; i < size; i++) {
            itemObj = desJa.optJSONObject(i);
            // Each DesList entry is expected to be an object, and only its Text field is kept, in
            // array order.
            tempDes = itemObj.optString("Text");
            descList.add(tempDes);
        }

        JSONArray bookTypeListJa = obj.optJSONArray("BookTypeList");
        ArrayList<String> bookTypeList = new ArrayList<String>();
        int bookSize = 0;
        if (bookTypeListJa != null) {
            bookSize = bookTypeListJa.length();
        }
        String tempType = null;
        for (int i = 0; i < bookSize; i++) {
            // BookTypeList holds plain values instead: optString turns each element into text, so
            // a numeric entry 3 becomes "3".
            tempType = bookTypeListJa.optString(i);
            bookTypeList.add(tempType);
        }
        return new BookTOBuilder()
                .iconUrl(iconUrl)
                .bookTypeId(bookType)
                .name(name)
                .author(author)
                .summary(summary)
                .vipPrice(vipPrice)
                .returnMessage(returnMsg)
                .tag(tag)
                .tagBgColor(tagBgColor)
                .bookId(bookId)
                .desList(descList)
                .bookTypeList(bookTypeList)
                .lastChapterName(lastChapterName)
                .bookSource(bookSourceUrl)
                .build();
    }
}
