/*
 * A process-wide singleton, created lazily, that holds one scroll distance. All access is
 * synchronized, so it can be set and read from different threads.
 */
package com.free.hot.data.cache.list.state;

/**
 * The scroll position a web page had when it was left, kept until the page is shown again by going
 * back (WapView reads and resets it when that page has loaded).
 */
public final class ScrollPositionCache {
	private static ScrollPositionCache instance;
	private int scrollDistance = 0;

	public static synchronized ScrollPositionCache getInstance() {
		if (instance == null)
			instance = new ScrollPositionCache();
		return instance;
	}

	public synchronized int getScrollDistance() {
		return scrollDistance;
	}

	public synchronized void setScrollDistance(int distance) {
		// Negative distances are stored as 0, so -15 becomes 0.
		scrollDistance = Math.max(0, distance);
	}

	public synchronized void reset() {
		scrollDistance = 0;
	}
}
