/*
 * Static checks against precompiled patterns; null input fails both.
 */
package com.free.hot.accountsystem.utils;

import java.util.regex.Pattern;

/**
 * Checks the phone numbers and passwords typed on the account screens before they are sent.
 */
public class AccountValidator {

    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** 6 to 18 letters, digits or underscores. */
    private static final Pattern PASSWORD = Pattern.compile("^\\w{6,18}$");

    public static boolean isValidPhone(String phone) {
        // Only the phone is trimmed first, so " 12345678901 " passes. A password with surrounding
        // spaces fails, since \w excludes spaces.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
