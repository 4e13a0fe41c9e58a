package com.free.hot.os.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps which one-time guides the user has already been shown. showGuide marks the guide of the
 * given kind as shown for this install the first time it is asked for.
 */
public class GuideHelper {
	private static final String PREFS = "guide_helper";
	private static GuideHelper instance;

	public static synchronized GuideHelper getInstance() {
		if (instance == null) {
			instance = new GuideHelper();
		}
		return instance;
	}

	/** True once the guide of this kind has been shown. */
	private boolean isGuideShown(Context context, int kind) {
		return prefs(context).getBoolean("guide_" + kind, false);
	}

	/** Shows the guide of the given kind once; returns true if it is new for this install. */
	public boolean showGuide(Activity activity, int kind) {
		if (activity == null || isGuideShown(activity, kind)) {
			return false;
		}
		prefs(activity).edit().putBoolean("guide_" + kind, true).apply();
		return true;
	}

	private SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
