/*
 * Rough timings around one shared start time; end logs the milliseconds since the most recent
 * begin through Logger.
 */
package com.free.hot.os.android.util;

import com.zh.base.thread.Logger;

/**
 * Times a piece of work that may end on another thread: begin() starts the clock, end(name) logs
 * the time since the last begin.
 */
public final class TraceLog {

    /**
     * 0 means begin was never called, so end logs nothing. end does not reset the value, so
     * several ends all measure from one begin.
     */
    private static volatile long start = 0;

    private TraceLog() {
    }

    public static void begin() {
        start = System.currentTimeMillis();
    }

    public static void end(String name) {
        if (start > 0) {
            Logger.logRawInfo("TraceLog", name + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
