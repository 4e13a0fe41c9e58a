/*
 * Static helpers for null and emptiness checks on text, collections, maps and object arrays, plus
 * string lookup through the global app context.
 */
package com.free.hot.os.android.util;

import android.view.View;

import com.zh.base.AppContext;

import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks, and app strings read without a context at hand.
 */
public class CommonUtil {

	/** The app's string with this id. */
	public static String getString(int resId) {
		// Unlike AppInfoUtil.getVersion, this does not check the context, so a null context throws
		// here.
		return AppContext.getContext().getString(resId);
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	public static boolean isNotNull(Object obj) {
		return obj != null;
	}

	/** True for null, an empty or blank string, and an empty collection, map or array. */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// Whitespace-only text counts as empty: "  " is empty but " a " is not.
			return obj.toString().trim().length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		// Any other type, including primitive arrays such as int[], is never treated as empty.
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/** True when there is no view to work on. */
	public static boolean isUnavailable(View view) {
		return view == null;
	}
}
