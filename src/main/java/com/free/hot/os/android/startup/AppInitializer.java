package com.free.hot.os.android.startup;

import android.content.Context;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.zh.base.AppContext;

/**
 * One-time start-up work run by the splash before anything else: the application-wide
 * configuration is loaded once per process.
 */
public class AppInitializer {
	private static boolean initialized = false;

	public static synchronized void init() {
		if (initialized) {
			return;
		}
		Context context = AppContext.getContext();
		if (context == null) {
			return;
		}
		KJApplicationInfo.loadConfig(context);
		initialized = true;
	}
}
