/*
 * Builds a tree of BookCategoryTO sections from the "dt" array. parseSection recurses into each
 * entry's "List" array, so children nest as deep as the data goes. parseSection is protected, so
 * subclasses can change how one section is read.
 */
package com.free.hot.novel.newversion.to.parser;

import com.free.hot.novel.newversion.to.BookCategoryTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSectionParser {
    public ArrayList<BookCategoryTO> parser(JSONObject obj) {
        ArrayList<BookCategoryTO> list = new ArrayList<BookCategoryTO>();
        // A null object or a missing "dt" returns a fresh empty list rather than null.
        if (obj == null) {
            return new ArrayList<>();
        } else {
            JSONArray dt = obj.optJSONArray("dt");
            if (dt == null) {
                return new ArrayList<>();
            } else {
                for (int i = 0; i < dt.length(); i++) {
                    JSONObject dataObj = dt.optJSONObject(i);
                    list.add(parseSection(dataObj));
                }
            }
        }
        return list;
    }

    protected BookCategoryTO parseSection(JSONObject dataObj) {
        BookCategoryTO categoryTO = new BookCategoryTO();
        String title = dataObj.optString("Title");
        String info = dataObj.optString("Info");
        int titleId = dataObj.optInt("TitleId");
        String iconUrl = dataObj.optString("IconUrl");
        String bgColor = dataObj.optString("BgColor");
        String titleColor = dataObj.optString("TitleColor");
        categoryTO.title = title;
        // The values land in differently named slots: Info in cover, TitleId in type, IconUrl in
        // author, BgColor in description and TitleColor in categoryName, so readers of the TO must
        // look in these fields.
        categoryTO.cover = info;
        categoryTO.type = titleId;
        categoryTO.author = iconUrl;
        categoryTO.description = bgColor;
        categoryTO.categoryName = titleColor;
        JSONArray dts = dataObj.optJSONArray("List");
        if (dts != null) {
            for (int i = 0; i < dts.length(); i++) {
                JSONObject dataObj2 = dts.optJSONObject(i);
                BookCategoryTO sectionChild = parseSection(dataObj2);
                categoryTO.children.add(sectionChild);
            }
        }
        return categoryTO;
    }

}
