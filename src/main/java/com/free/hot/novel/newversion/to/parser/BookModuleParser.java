/*
 * Parses the module list response from raw JSON text into BookItem objects, one per entry of "dt".
 * It reads the same fields as the click-list parser and also reads SerialNumber, which it passes
 * on as the collection serial number. Empty or null text, text that is not a JSON object, or a
 * missing "dt" all give an empty list, and a parse error is only printed.
 */
package com.free.hot.novel.newversion.to.parser;

import android.text.TextUtils;

import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.zh.base.module.BookItem;
import com.zh.base.thread.Logger;
import com.zh.base.thread.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookModuleParser {


    public ArrayList<BookItem> parseModules(String jsonstr) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        if (!TextUtil.isEmptyOrNull(jsonstr)) {
            JSONObject jsonObject = null;
            try {
                // On a JSONException the stack trace is printed and jsonObject stays null, which
                // the check below turns into an empty result.
                jsonObject = new JSONObject(jsonstr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("dt");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObj = jsonArray.optJSONObject(i);
                        list.add(parseModule(itemObj));
                    }
                }
            }
        }
        return list;
    }


    private BookItem parseModule(JSONObject itemObj) {
        String iconUrl = itemObj.optString("IconUrl");
        String name = itemObj.optString("Name");
        String summary = itemObj.optString("Summary");
        String author = itemObj.optString("Author");
        String tag = itemObj.optString("Tag");
        String tagBgColorStr = itemObj.optString("TagBgColor");
        int tagBgColor = -1;
        // A TagBgColor of "" or the JSON null text keeps -1. Any other text must be a decimal
        // integer, or Integer.parseInt throws NumberFormatException, which no handler in this
        // class catches.
        if (!TextUtils.isEmpty(tagBgColorStr) && !"null".equals(tagBgColorStr)) {
            tagBgColor = Integer.parseInt(tagBgColorStr);
        }
        String category = itemObj.optString("Category");
        int bookId = itemObj.optInt("BookId");
        int clickType = itemObj.optInt("ClickType");
        // SerialNumber is 0 when absent, as with every optInt read here.
        int serialNumber = itemObj.optInt("SerialNumber");
        Logger.logInfo("ClickType===" + clickType);
        int operationId = itemObj.optInt("OperationId");
        String clickWebViewUrl = itemObj.optString("ClickWebViewUrl");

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
                .collectionSerialNumber(serialNumber)
                .build();
    }

}
