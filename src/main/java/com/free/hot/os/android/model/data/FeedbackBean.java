/*
 * Turns a JSON array of feedback objects into FeedbackBean values with four text fields each.
 */
package com.free.hot.os.android.model.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A feedback message of the user and the reply to it. */
public class FeedbackBean {
    private String nvContent;
    private String nvReply;
    private String dCreateDate;
    private String dRepDate;

    /** The feedback items of a reply (objects with nvContent, nvReply, dCreateDate, dRepDate). */
    public static List<FeedbackBean> fromJson(JSONArray array) throws JSONException {
        List<FeedbackBean> list = new ArrayList<>();
        // A null array yields an empty list. The null check sits in the loop condition, so it is
        // tested on every pass.
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, and that ends
            // the whole parse.
            JSONObject o = array.getJSONObject(i);
            FeedbackBean fb = new FeedbackBean();
            // Missing keys give null, not the empty string, so an item without nvReply has a null
            // reply.
            fb.nvContent = o.optString("nvContent", null);
            fb.nvReply = o.optString("nvReply", null);
            fb.dCreateDate = o.optString("dCreateDate", null);
            fb.dRepDate = o.optString("dRepDate", null);
            list.add(fb);
        }
        return list;
    }

    public String getNvContent() {
        return nvContent;
    }

    public String getNvReply() {
        return nvReply;
    }

    public String getdCreateDate() {
        return dCreateDate;
    }

    public String getdRepDate() {
        return dRepDate;
    }
}
