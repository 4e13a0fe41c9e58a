/*
 * Parses the chapter key answer from a JSON object into four read-only values.
 */
package com.free.hot.os.android.model;

import org.json.JSONObject;

/**
 * The key answer for a chapter the user may read (legacy chapter key request): the chapter key
 * text ("vok"; it names "money" when the chapter was paid for), whether it was paid as VIP
 * ("ivippay" 1), whether the book is limited-free ("ifl" 1) and until when ("ifld").
 */
public class KeyInfo {
    private String vok;
    private int ivippay;
    private int ifl;
    private String ifld;

    public static KeyInfo fromJSON(JSONObject json) {
        // A null object gives null rather than an empty key.
        if (json == null) {
            return null;
        }
        KeyInfo key = new KeyInfo();
        // Missing strings stay null, not empty, and missing numbers become 0, so ivippay and ifl
        // are 0 unless the answer says 1.
        key.vok = json.optString("vok", null);
        key.ivippay = json.optInt("ivippay");
        key.ifl = json.optInt("ifl");
        key.ifld = json.optString("ifld", null);
        return key;
    }

    public String getVok() {
        return vok;
    }

    public int getIvippay() {
        return ivippay;
    }

    public int getIfl() {
        return ifl;
    }

    public String getIfld() {
        return ifld;
    }
}
