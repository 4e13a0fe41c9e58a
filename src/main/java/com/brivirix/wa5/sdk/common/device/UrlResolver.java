/*
 * Lazily created singleton that maps a request type and an attempt number to one of the addresses
 * UrlConfig lists for that type, and on a full failure resets PrefsStore's tag to 1.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.Context;

import com.brivirix.wa5.sdk.common.config.UrlConfig;

/**
 * Picks the server address of a request type for the current attempt (1 to 3 are the
 * addresses in turn), and starts the rotation again when all of them failed.
 */
public class UrlResolver {

	private static UrlResolver instance;

	public static synchronized UrlResolver getInstance() {
		if (instance == null) {
			instance = new UrlResolver();
		}
		return instance;
	}

	public String resolveUrl(Context c, String type, int attempt) {
		String[] urls = UrlConfig.getInstance().selectUrls(type);
		if (urls == null || urls.length == 0) {
			return "";
		}
		// Clamps attempt into 1..length before making it an index: with three addresses, attempt 0
		// gives urls[0] and attempt 5 gives urls[2].
		int i = Math.max(1, Math.min(attempt, urls.length)) - 1;
		return urls[i];
	}

	public void updateUrl(Context c, String value) {
		// every address failed: begin again with the first, under the given init value
		PrefsStore.getInstance().setTag(c, 1);
		// Only a value that does not start with "http" is stored as the version code; null or an
		// address leaves the stored one as it is.
		if (value != null && !value.startsWith("http")) {
			PrefsStore.getInstance().setVersionCode(c, value);
		}
	}
}
