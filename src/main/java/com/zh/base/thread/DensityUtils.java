/*
 * Converts dp to whole pixels using the system display density, rounding to nearest: 10 dp at
 * density 2.75 gives 28 px.
 */
package com.zh.base.thread;

import android.content.res.Resources;

public class DensityUtils {

	public static final float density = Resources.getSystem()
			.getDisplayMetrics().density;

	public static int dpToPx(int dp) {
		return (int) (dp * density + 0.5f);
	}
}
