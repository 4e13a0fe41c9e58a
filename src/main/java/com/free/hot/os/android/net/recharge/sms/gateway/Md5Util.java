/*
 * Hashes text with MessageDigest and writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.free.hot.os.android.net.recharge.sms.gateway;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of request text, as the server checks request signatures.
 */
public class Md5Util {

    /** The lower-case hex MD5 of the text's UTF-8 bytes; null counts as "". */
    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff stops negative bytes from being sign-extended: byte -1 gives "ff", and
                // byte 10 gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so these checked exceptions are
            // rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
