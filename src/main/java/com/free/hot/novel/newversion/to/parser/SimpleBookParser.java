/*
 * Reads a compact list from the "dt" array into BookItem objects, each holding only an icon, a
 * name, ids and click settings. The source keys are short names. A null object or a missing "dt"
 * gives an empty list.
 */
package com.free.hot.novel.newversion.to.parser;

import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.zh.base.module.BookItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleBookParser {

    public ArrayList<BookItem> parser(JSONObject obj) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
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
        String iconUrl = obj.optString("iu");
        String name = obj.optString("na");
        // Missing numeric keys come back as 0 from optInt.
        int clickType = obj.optInt("ct");
        int bookId = obj.optInt("bkid");
        // sbkid is kept as a string and passed to the builder's jokeId, while bkid is read as an
        // int into bookId.
        String sbkid = obj.optString("sbkid");
        int serialNumber = obj.optInt("sn");
        int operationId = obj.optInt("oi");
        String clickWebViewUrl = obj.optString("cwvu");

        return new BookTOBuilder()
                .iconUrl(iconUrl)
                .name(name)
                .bookId(bookId)
                .jokeId(sbkid)
                .clickType(clickType)
                .operationId(operationId)
                .clickWebViewUrl(clickWebViewUrl)
                .build();
    }

}
