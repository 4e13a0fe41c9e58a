package com.free.hot.os.android.net.share;

/**
 * The share in progress: the token the server gave for it (sent back when the share is confirmed)
 * and whether one is under way.
 */
public final class ShareState {
	public static String shareToken = null;
	public static boolean shareBusy = false;

	private ShareState() {
	}
}
