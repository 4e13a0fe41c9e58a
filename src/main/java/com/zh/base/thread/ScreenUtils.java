/*
 * Screen width in pixels from a context's display metrics, or from the application context.
 */
package com.zh.base.thread;

import android.content.Context;

import com.zh.base.AppContext;

public class ScreenUtils {

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getAppScreenWidth() {
		return getScreenWidth(AppContext.getContext());
	}
}
