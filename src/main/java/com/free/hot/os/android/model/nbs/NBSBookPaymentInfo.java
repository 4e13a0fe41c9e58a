/*
 * Wraps the server's JSON answer without reading it; fromJSON is the only way to build one and
 * turns a null answer into null.
 */
package com.free.hot.os.android.model.nbs;

import org.json.JSONObject;

/** The answer to a promotion payment, as the server sent it. */
public class NBSBookPaymentInfo {
    public final JSONObject data;

    private NBSBookPaymentInfo(JSONObject data) {
        this.data = data;
    }

    public static NBSBookPaymentInfo fromJSON(JSONObject json) {
        return json == null ? null : new NBSBookPaymentInfo(json);
    }
}
