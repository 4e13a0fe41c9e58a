/*
 * Thin wrappers over android.util.Log that print only when DebugUtils.isDebug() is true; since it
 * returns false, every call does nothing. All methods except logRawInfo log under the fixed tag
 * "LOGGER"; the tagged variants put the caller's tag and a "====>>>>" separator before the
 * message.
 */
package com.zh.base.thread;

import android.util.Log;

public class Logger {

	public static void logError( String msg) {
		if (DebugUtils.isDebug()) {
			Log.e("LOGGER", msg);
		}
	}
	
	public static void logTaggedError(String tag, String msg) {
		if (DebugUtils.isDebug()) {
			Log.e("LOGGER", tag + "====>>>>" + msg);
		}
	}
	
	public static void logDebug(String tag, String msg) {
		if (DebugUtils.isDebug()) {
			Log.d("LOGGER", tag + "====>>>>" + msg);
		}
	}
	
	public static void logWarn(String tag, String msg) {
		if (DebugUtils.isDebug()) {
			Log.w("LOGGER", tag + "====>>>>" + msg);
		}
	}

	public static void logInfo( String msg) {
		if (DebugUtils.isDebug()) {
			Log.i("LOGGER", msg);
		}
	}

	public static void logTaggedInfo(String tag, String msg) {
		if (DebugUtils.isDebug()) {
			Log.i("LOGGER", tag + "====>>>>" + msg);
		}
	}
	
	public static void logFlag(String tag,boolean value) {
		if (DebugUtils.isDebug()) {
			Log.i("LOGGER", tag + "====>>>>" +value);
		}
	}
	
	/**
	 * The only method that uses the caller's tag as the logcat tag.
	 */
	public static void logRawInfo(String tag, String msg) {
		if (DebugUtils.isDebug()) {
			Log.i(tag, msg);
		}
	}
}
