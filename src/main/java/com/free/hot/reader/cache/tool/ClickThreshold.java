/*
 * Holds shared, writable static limits, so changing a field changes it for every reader at once;
 * the private constructor prevents instances.
 */
package com.free.hot.reader.cache.tool;

/**
 * Limits that tell a tap from a drag and a long press: a pointer that moves at most distance
 * pixels and is released within time ms is a tap; held for longPress ms it is a long press.
 */
public final class ClickThreshold {
    public static int distance = 10;
    public static long time = 300L;
    public static long longPress = 600L;

    private ClickThreshold() {
    }
}
