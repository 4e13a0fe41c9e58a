/*
 * Turns a category response into a list of CategoryTO trees one level deep: parser walks the "dt"
 * array, and parseCategory copies each entry's Name and Id, then the Name and Id of every entry in
 * that entry's "List" array as its children. Entries nested below those children are not read.
 */
package com.free.hot.novel.newversion.to.parser;

import com.free.hot.novel.newversion.to.CategoryTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCategoryParser {
    public ArrayList<CategoryTO> parser(JSONObject jsObj) {
        ArrayList<CategoryTO> list = new ArrayList<CategoryTO>();
        if (jsObj != null) {
            // A null object or a missing "dt" array leaves the list empty, so callers get an empty
            // list rather than null.
            JSONArray ja = jsObj.optJSONArray("dt");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    list.add(parseCategory(jo));
                }
            }

        }

        return list;
    }

    private CategoryTO parseCategory(JSONObject itemObj) {
        String name = itemObj.optString("Name");
        int id = itemObj.optInt("Id");
        CategoryTO category = new CategoryTO();
        category.id = id;
        category.name = name;
        JSONArray childJa = itemObj.optJSONArray("List");
        if (childJa != null) {
            int size = childJa.length();
            for (int i = 0; i < size; i++) {
                JSONObject childObj = childJa.optJSONObject(i);
                String itemName = childObj.optString("Name");
                int itemId = childObj.optInt("Id");
                CategoryTO child = new CategoryTO();
                child.id = itemId;
                child.name = itemName;
                category.children.add(child);
            }
        }
        return category;
    }
}
