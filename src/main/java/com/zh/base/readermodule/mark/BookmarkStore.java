/*
 * Reads positions from a private SharedPreferences file keyed by the full chapter file path, so
 * the same chapter stored under a different path has no position.
 */
package com.zh.base.readermodule.mark;

import android.content.Context;
import android.content.SharedPreferences;

import com.zh.base.AppContext;

/**
 * The text position last kept for a chapter file, by the file's path; -1 when none was kept.
 */
public class BookmarkStore {

    private static final String PREFS = "reader_chapter_positions";

    public static long getPosition(String filePath) {
        Context context = AppContext.getContext();
        if (context == null || filePath == null) {
            return -1;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(filePath, -1);
    }
}
