/*
 * Stores a key as the Base64 form of the key with a fixed suffix appended, and decode returns the
 * Base64-decoded text as is. Neither method uses bookId.
 */
package com.zalratec.app.permission;

import android.util.Base64;

public class SecretKeyCodec {

	public static String encode(long bookId, String secretKey) {
		String saltKey = salt(secretKey);
		return new String(Base64.encode(saltKey.getBytes(), 0));
	}

	public static String decode(long bookId, String secretKey) {
		return new String(Base64.decode(secretKey, 0));
	}

	private static String salt(String secretKey) {
		String salt = "hold?fish:palm";
		return String.format("%s%s", secretKey, salt);
	}
}
