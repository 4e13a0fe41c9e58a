/*
 * Thin wrappers over named private shared-preferences files: each call opens the file given by
 * name, then reads or writes one key. Every method does nothing when context is null. In that case
 * the getters return a fixed fallback rather than the stored value.
 */
package com.free.hot.os.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

	public static void putBooleanPref(Context context, String name, String key, Boolean value) {
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(key, value);
			// commit writes to disk before returning, so a read right after sees the value.
			editor.commit();
		}
	}
	
	public static void putLongPref(Context context, String name, String key, long value) {
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	public static boolean getBooleanPref(Context context, String name, String key, Boolean defVal) {
		// With a null context this returns true whatever defVal is.
		boolean value = true;
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
			value = sp.getBoolean(key, defVal);
		}
		return value;
	}

	public static void putStringPref(Context context, String name, String key, String value) {
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Within one commit, removals are applied before puts, so the key ends up holding
			// value.
			editor.remove(key);
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public static String getStringPref(Context context, String name, String key, String defVal) {
		// With a null context the result is null, not defVal.
		String value = null;
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
			value = sp.getString(key, defVal);
		}
		return value;
	}
	
	public static long getLongPref(Context context, String name, String key, long defVal) {
		// Unlike the boolean and string getters, a null context here yields defVal.
		long value = defVal;
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
			value = sp.getLong(key, defVal);
		}
		return value;
	}
}
