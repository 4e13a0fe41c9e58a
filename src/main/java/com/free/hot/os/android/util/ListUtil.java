/*
 * Static null and emptiness checks that accept any object, plus a blank-text test and a check for
 * a pending handler message; isNotEmpty, isValid and isInvalid are all defined through isEmpty.
 */
package com.free.hot.os.android.util;

import android.os.Handler;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks for any object: strings, collections, maps and arrays are empty when
 * they hold nothing; other objects are empty only when null.
 */
public class ListUtil {

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean isNotNull(Object o) {
		return o != null;
	}

	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Reflection covers arrays of any component type, primitive ones included: new int[0] is
		// empty, new int[1] is not.
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		// Any other non-null object counts as present; an Integer 0, for example, is not empty.
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/** A value that is present and not empty. */
	public static boolean isValid(Object o) {
		return !isEmpty(o);
	}

	public static boolean isInvalid(Object o) {
		return isEmpty(o);
	}

	/** Null, empty or only white space. */
	public static boolean isBlank(CharSequence s) {
		// trim strips every character up to the space character, so a string of only spaces, tabs
		// or newlines is blank.
		return s == null || s.toString().trim().length() == 0;
	}

	/** True while the handler still has a posted runnable (or message 0) waiting. */
	public static boolean hasPending(Handler handler) {
		// Posted runnables are queued with what 0, so this check sees them as well as message 0.
		return handler != null && handler.hasMessages(0);
	}
}
