/*
 * load walks the catalogue a page at a time through fetchPage, which makes a blocking request and
 * returns the page's dt array. Pages are appended in order and numbered as they arrive. A failed
 * page discards everything fetched so far, so callers get either the full list or null.
 */
package com.zh.base.readermodule.catalog;

import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.zh.base.module.ChapterInfo;
import com.zh.base.thread.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * Fetches a book's whole chapter list (its catalogue) from the server, page by page, on the
 * calling thread. Each page answers {dt: [{oid, na, ...}]}; a page shorter than the page size is
 * the last one.
 */
public class ChapterListLoader {

    private static final int PAGE_SIZE = 100;

    /** The chapters in server order, numbered from 1 (serialNumber); null on failure. */
    public static ArrayList<ChapterInfo> load(long bookId) {
        ArrayList<ChapterInfo> chapters = new ArrayList<>();
        // The loop ends only on a short page or a failed one.
        for (int page = 1; ; page++) {
            JSONArray data = fetchPage(bookId, page);
            if (data == null) {
                return null;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    // Null entries are skipped and not numbered, so serialNumber stays
                    // consecutive.
                    continue;
                }
                ChapterInfo chapter = new ChapterInfo();
                chapter.oid = item.optInt("oid");
                chapter.title = item.optString("na");
                // The chapter's number in the book, counted from 1.
                chapter.serialNumber = chapters.size() + 1;
                chapters.add(chapter);
            }
            // Example: 230 chapters come as pages of 100, 100 and 30, and the 30 ends it. With
            // exactly 200 chapters, a third, empty page is fetched and ends the loop.
            if (data.length() < PAGE_SIZE) {
                return chapters;
            }
        }
    }

    private static JSONArray fetchPage(long bookId, int page) {
        Response response = null;
        try {
            response = ApiClient.execute(ApiUrls.getBookChapterList(page, bookId, PAGE_SIZE));
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject root = new JSONObject(response.body().string());
            JSONArray data = root.optJSONArray("dt");
            // A reply without dt counts as an empty page, which ends the loop, not as a failure.
            return data != null ? data : new JSONArray();
        } catch (IOException | JSONException e) {
            Logger.logDebug("ChapterListLoader", "load failed: " + e);
            return null;
        } finally {
            if (response != null) {
                // Closes the response whether or not its body was read.
                response.close();
            }
        }
    }
}
