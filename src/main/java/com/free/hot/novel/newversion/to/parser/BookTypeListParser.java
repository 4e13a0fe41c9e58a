/*
 * Parses the book type list from raw JSON text and accepts the data only when the "st" field
 * equals 1. Each object in "dt" becomes a BookItem built from its keys btid, icu, imu, na, rm and
 * sm, and entries that are not objects are skipped. Malformed JSON, empty input or any other "st"
 * value gives an empty list, never null.
 */
package com.free.hot.novel.newversion.to.parser;

import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.zh.base.module.BookItem;
import com.zh.base.thread.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTypeListParser {

    public List<BookItem> parseTypes(String json) {
        List<BookItem> types = new ArrayList<BookItem>();
        if (!TextUtil.isEmptyOrNull(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                boolean success = jsonObject != null && jsonObject.optInt("st") == 1;
                if (success) {
                    JSONArray dts = jsonObject.optJSONArray("dt");
                    // size is 0 for a missing or empty array, so the loop never touches a null
                    // dts.
                    int size = dts == null || dts.length() == 0 ? 0 : dts.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject itemObject = dts.optJSONObject(i);
                        BookItem type = parseType(itemObject);
                        // parseType returns null for an entry that is not a JSON object, and such
                        // entries are dropped rather than added.
                        if (type != null)
                            types.add(type);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return types;
    }

    private BookItem parseType(JSONObject itemObject) {
        if (itemObject == null) {
            return null;
        }
        int bookTypeId = itemObject.optInt("btid");
        String iconUrl = itemObject.optString("icu");
        String collectionThemeUrl = itemObject.optString("imu");
        String name = itemObject.optString("na");
        String collectionAd = itemObject.optString("rm");
        String summary = itemObject.optString("sm");
        return new BookTOBuilder()
                .bookTypeId(bookTypeId)
                .iconUrl(iconUrl)
                .collectionThemeUrl(collectionThemeUrl)
                .name(name)
                .collectionAd(collectionAd)
                .summary(summary)
                .build();
    }
}
