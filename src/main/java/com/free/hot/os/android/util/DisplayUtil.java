/*
 * Converts dp to whole pixels using the screen density, rounding half up: 10 dp at density 2.75
 * gives 27.5 + 0.5, so 28.
 */
package com.free.hot.os.android.util;

import android.content.Context;

/** Converts density-independent sizes to pixels of the given context's screen. */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
