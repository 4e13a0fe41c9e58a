/*
 * Null params or key count as empty text, and any failure of the digest gives an empty string.
 */
package com.brivirix.wa5.sdk.common.device;

import java.security.MessageDigest;

/**
 * Signs request parameters: the lower-case hex MD5 of the parameter text followed by the
 * partner's sign key.
 */
public class SignUtil {

	public static String sign(String params, String key) {
		String text = (params == null ? "" : params) + (key == null ? "" : key);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns each signed byte into 0..255 before formatting, so every byte
				// becomes two hex digits and the result is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
