/*
 * isChapterBought lets unpaid chapters through and otherwise defers to isChapterFree.
 * isChapterFree accepts state 1 at once, and states 2 and 3 only while the parsed expire date has
 * not passed.
 */
package com.free.hot.os.android.util;

import android.content.Context;

import com.free.hot.filetype.book.shelf.BookResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Whether a cached chapter of an online book may be read without a new charge request, from the
 * read terms its last charge request gave (BookResult.cacheState and cacheExpireDate): state 1 is
 * bought, states 2 (membership) and 3 (free for a time) last until the expire date.
 */
public final class ChargeHelper {
    private ChargeHelper() {
    }

    /** The chapter need not be paid, or its read terms still hold. */
    public static boolean isChapterBought(Context context, BookResult chapter) {
        if (chapter == null) {
            return false;
        }
        return !chapter.isPaid() || isChapterFree(context, chapter);
    }

    /** The read terms of the cached chapter still hold today. */
    public static boolean isChapterFree(Context context, BookResult chapter) {
        if (chapter == null) {
            return false;
        }
        if (chapter.cacheState == 1) {
            return true;
        }
        if (chapter.cacheState != 2 && chapter.cacheState != 3) {
            return false;
        }
        Date expire = parseDate(chapter.cacheExpireDate);
        // The expiry moment itself still counts as valid; a missing or unparseable date denies
        // reading.
        return expire != null && !expire.before(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (to the end of that day); null when neither. */
    private static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        try {
            // New formatters are made on each call, so no SimpleDateFormat state is shared between
            // threads. The full pattern is tried first, and text without a time falls through to
            // the day-only pattern.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            // a date without a time
        }
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
            // A day-only date holds through that whole day: its midnight plus 24 hours minus 1 ms,
            // which is 23:59:59.999 in the device time zone.
            return new Date(day.getTime() + 24L * 60 * 60 * 1000 - 1);
        } catch (ParseException e) {
            return null;
        }
    }
}
