/*
 * Filters clicks by time, separately for each listener instance. Subclasses put their action in
 * onViewClick, which is called only for accepted clicks.
 */
package com.zh.base.thread.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops the repeats that follow it within a
 * short interval, so a quick double tap does not open a page or send a request twice.
 */
public abstract class ClickListener implements View.OnClickListener {

	private static final long MIN_INTERVAL_MILLIS = 500;

	/**
	 * -1 marks that no click has been accepted yet, so the first click always passes.
	 */
	private long lastClickTime = -1;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// Dropped clicks do not move lastClickTime, so the 500 ms are counted from the last
		// accepted click. Taps at 1000, 1300 and 1600 ms run at 1000 and 1600.
		if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL_MILLIS) {
			return;
		}
		lastClickTime = now;
		onViewClick(v);
	}

	public abstract void onViewClick(View v);
}
