package com.zalratec.app.permission;

import android.util.Base64;

/**
 * Turns a chapter secret into the string kept in UserPermissionRecord.secretKey and back (decode
 * drops the suffix encode appends). bookId is taken by both methods but not used.
 */
public class SecretKeyCodec {

	/**
	 * The secret has a fixed suffix appended and is then Base64-encoded with default flags.
	 */
	public static String encode(long bookId, String secretKey) {
		String saltKey = salt(secretKey);
		return new String(Base64.encode(saltKey.getBytes(), 0));
	}

	public static String decode(long bookId, String secretKey) {
		String saltKey = new String(Base64.decode(secretKey, 0));
		String salt = salt("");
		return saltKey.endsWith(salt) ? saltKey.substring(0, saltKey.length() - salt.length()) : saltKey;
	}

	private static String salt(String secretKey) {
		String salt = "hold?fish:palm";
		return String.format("%s%s", secretKey, salt);
	}
}
