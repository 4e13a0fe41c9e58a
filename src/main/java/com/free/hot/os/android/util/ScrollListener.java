/*
 * Callbacks for a list reaching its top and scrolling away from it.
 */
package com.free.hot.os.android.util;

/** Told when a list is scrolled back to its top, and when it leaves the top. */
public interface ScrollListener {
    void onReachTop();

    void onLeaveTop();
}
