/*
 * Wraps android.util.Log so that every call is dropped unless DebugUtils.isDebug() is true; the
 * one-argument form uses a fixed tag.
 */
package com.free.hot.os.android.util;

import android.util.Log;

import com.zh.base.thread.DebugUtils;

/** Debug logging; writes only in a debug build (DebugUtils.isDebug()). */
public final class DebugLog {
    private static final String TAG = "IKanHotNovel";

    private DebugLog() {
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (DebugUtils.isDebug()) {
            // String.valueOf turns a null message into the text "null", because Log rejects a null
            // message.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (DebugUtils.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (DebugUtils.isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void trace(String tag, String msg) {
        if (DebugUtils.isDebug()) {
            // The Throwable is never thrown; it only makes Log print the caller's stack trace.
            Log.v(tag, String.valueOf(msg), new Throwable("trace"));
        }
    }
}
