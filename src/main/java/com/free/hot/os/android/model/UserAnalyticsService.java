/*
 * Measures how long each screen stays in front and keeps running totals in the user_analytics
 * shared preferences.
 */
package com.free.hot.os.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Page-time analysis kept on the device: begin marks when a screen comes to the front, end adds
 * the time it stayed there and counts the visit, under the screen's class name.
 */
public class UserAnalyticsService {
	private static final String PREFS = "user_analytics";
	/**
	 * Start times keyed by activity class name. Two instances of one class share an entry, so a
	 * later begin overwrites an earlier one.
	 */
	private static final Map<String, Long> started = new HashMap<String, Long>();

	public static synchronized void beginAnalyseUser(Activity activity) {
		if (activity == null) {
			return;
		}
		started.put(activity.getClass().getName(), System.currentTimeMillis());
	}

	public static synchronized void endAnalyseUser(Activity activity) {
		if (activity == null) {
			return;
		}
		String page = activity.getClass().getName();
		// remove clears the start time, so an end with no new begin before it is ignored.
		Long begin = started.remove(page);
		if (begin == null) {
			return;
		}
		// A clock moved backwards counts as 0 ms. The keys are page.time (total ms) and
		// page.visits; for example, 3000 ms stored plus 1500 ms spent stores 4500 and adds one
		// visit.
		long spent = Math.max(0, System.currentTimeMillis() - begin);
		SharedPreferences sp = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sp.edit().putLong(page + ".time", sp.getLong(page + ".time", 0) + spent)
				.putInt(page + ".visits", sp.getInt(page + ".visits", 0) + 1).apply();
	}
}
