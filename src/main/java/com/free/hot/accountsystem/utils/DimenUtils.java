/*
 * Converts dp to pixels with the system display density, rounding half up: 10 dp at density 1.5
 * gives 15.
 */
package com.free.hot.accountsystem.utils;

import android.content.res.Resources;

/**
 * Turns dp values into pixels with the display density.
 */
public class DimenUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
