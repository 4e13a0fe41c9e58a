/*
 * Enumerates three account actions, each carrying a fixed two-letter code returned by getCode.
 */
package com.free.hot.accountsystem.account;

public enum AccountAction {

    REGISTER("zc"), BIND("bd"), FIND("zh");

    private String code;

    private AccountAction(String code) {

        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
