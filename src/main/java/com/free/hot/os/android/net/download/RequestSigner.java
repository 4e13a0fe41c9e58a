/*
 * Stateless helpers; the one Gson instance is shared, which Gson allows across threads.
 */
package com.free.hot.os.android.net.download;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Helpers for request parameters: JSON mapping, MD5 signatures, time stamps. */
public final class RequestSigner {
    private static final Gson GSON = new Gson();

    private RequestSigner() {
    }

    /** The object JSON text describes, or null when the text does not fit the class. */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Gson's syntax errors extend JsonParseException, so malformed text also yields null
            // instead of throwing.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The MD5 digest of the UTF-8 text, as lower-case hex. */
    public static String sign(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Null is signed as the empty string, so null and "" give the same digest.
            byte[] digest = md5.digest((content == null ? "" : content).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking with 0xF keeps
                // negative bytes right. Example: 0x0A gives "0a" and -1 gives "ff", so the result
                // is always 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seconds since 1970. */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }
}
