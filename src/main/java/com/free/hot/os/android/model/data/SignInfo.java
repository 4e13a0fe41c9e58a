/*
 * Gson fills these fields by key name and only getters are offered, so a key missing from the
 * answer leaves rs and cc at 0 and ms null.
 */
package com.free.hot.os.android.model.data;

/** The answer to a daily sign-in (mapped from JSON by Gson). */
public class SignInfo {
    /** 1 = signed in now. */
    private int rs;
    /** Days signed in in a row. */
    private int cc;
    /** Coins given, as text. */
    private String ms;

    public int getRs() {
        return rs;
    }

    public int getCc() {
        return cc;
    }

    public String getMs() {
        return ms;
    }
}
