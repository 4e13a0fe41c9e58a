/*
 * parse unwraps the reply to one JSON object and copies five string fields from it; fields the
 * object lacks stay null.
 */
package com.free.hot.os.android.net.recharge.sms.json;

import org.json.JSONObject;

/**
 * The reply of an SMS order request: a result code ("0" is an order), its message, and the SMS
 * to send (number and content) with the order id.
 */
public class SmsCodeResponse {
    public String resultCode;
    public String resultMsg;
    public String smsNumber;
    public String smsContent;
    public String orderId;

    /** Reads the reply text (a JSON object, or an array holding one); null when it is not one. */
    public static SmsCodeResponse parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            String t = text.trim();
            JSONObject obj;
            // A top-level array yields its first element; an empty array, or a first element that
            // is not an object, throws and ends in null.
            if (t.startsWith("[")) {
                obj = new org.json.JSONArray(t).getJSONObject(0);
            } else {
                obj = new JSONObject(t);
                // An object whose dt is a non-empty array is replaced by dt's first element; an
                // empty dt keeps the outer object.
                if (obj.has("dt") && obj.opt("dt") instanceof org.json.JSONArray) {
                    org.json.JSONArray dt = obj.getJSONArray("dt");
                    if (dt.length() > 0) {
                        obj = dt.getJSONObject(0);
                    }
                }
            }
            SmsCodeResponse r = new SmsCodeResponse();
            r.resultCode = obj.optString("resultCode", null);
            // resultMsg falls back to the em field when resultMsg is absent.
            r.resultMsg = obj.optString("resultMsg", obj.optString("em", null));
            r.smsNumber = obj.optString("smsNumber", null);
            r.smsContent = obj.optString("smsContent", null);
            r.orderId = obj.optString("orderId", null);
            return r;
        } catch (Exception e) {
            return null;
        }
    }
}
