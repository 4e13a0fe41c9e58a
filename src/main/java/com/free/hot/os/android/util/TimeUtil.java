/*
 * Formats epoch milliseconds in the device's default time zone; creating a new formatter on each
 * call means no formatter is shared between threads.
 */
package com.free.hot.os.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds for display, as "yyyy-MM-dd HH:mm".
 */
public class TimeUtil {

    public static String format(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }
}
