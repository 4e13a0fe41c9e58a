/*
 * A lazily created singleton that holds activities in the order they were added. push ignores null
 * and duplicates, so each activity appears at most once. Every method that touches the list is
 * synchronized on the instance, and the finish methods loop over a copy so removals do not disturb
 * the iteration.
 */
package com.free.hot.os.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, so that a screen can close others (or all of them) and
 * the splash and guide pages can record that the user asked to leave.
 */
public class ActivityStack {
	private static ActivityStack instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private boolean exitFlag = false;

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void push(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * add and addActivity are other names for push and behave the same way.
	 */
	public void add(Activity activity) {
		push(activity);
	}

	public void addActivity(Activity activity) {
		push(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/** The most recently added activity still open, or null. */
	public synchronized Activity getTop() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** Finishes and removes every open activity of the given class. */
	public synchronized void finishActivity(Class<?> cls) {
		// The class must match exactly, so subclasses of cls stay open; an activity already
		// finishing is removed but not finished again.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.getClass().equals(cls)) {
				activities.remove(a);
				if (!a.isFinishing()) {
					a.finish();
				}
			}
		}
	}

	/** Finishes all open activities; with exit set, also records that the app is leaving. */
	public synchronized void finishAll(boolean exit) {
		if (exit) {
			exitFlag = true;
		}
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		// The list is cleared even of activities that were already finishing, so none of them
		// stays tracked.
		activities.clear();
	}

	public synchronized void setExitFlag(boolean exit) {
		this.exitFlag = exit;
	}
}
