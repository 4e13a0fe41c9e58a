/*
 * Writes debug messages to Android's log under a fixed tag, printing a null message as "null".
 */
package com.brivirix.wa5.sdk.common.log;

import android.util.Log;

/**
 * A named log writer of the pay SDK.
 */
public class Logger {

	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}
}
