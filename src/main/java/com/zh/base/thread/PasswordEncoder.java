/*
 * Hashes a password to a 32-character lower-case hex string, two digits per digest byte.
 */
package com.zh.base.thread;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into the form the account API takes, so the plain password is never sent:
 * the lower-case hex MD5 of its UTF-8 bytes. Null or empty stays "".
 */
public class PasswordEncoder {

    public static String encode(String password) {
        if (password == null || password.length() == 0) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0–255 so that %02x prints exactly two
                // digits: byte -1 gives ff and byte 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform is required to provide MD5 and UTF-8, so this path is not
            // expected to run. It throws an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
