/*
 * Defines three login kinds, each holding a short fixed code string that getCode returns.
 */
package com.free.hot.accountsystem.account;

public enum LoginType {

    LOGIN_IMEI("dl"), LOGIN_ACCOUNT("ul"), LOGIN_THIRD("tl");

    private String code;

    private LoginType(String code) {

        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
