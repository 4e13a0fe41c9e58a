/*
 * Round-trips a book's download details through JSON: fromJSON reads each field leniently, and
 * toJSONString writes them back tagged with a class name.
 */
package com.free.hot.os.android.net.data;

import org.json.JSONException;
import org.json.JSONObject;

/** A book file offered for download (the tag of its download task). */
public class BookInfo {
    public String id;
    public String name;
    public String author;
    public String url;
    public long size;

    public static BookInfo fromJSON(JSONObject json) {
        // A null object yields null; absent keys leave the strings null and size at 0.
        if (json == null) {
            return null;
        }
        BookInfo info = new BookInfo();
        info.id = json.optString("id", null);
        info.name = json.optString("name", null);
        info.author = json.optString("author", null);
        info.url = json.optString("url", null);
        info.size = json.optLong("size");
        return info;
    }

    /** JSON text, named by "cls_name" so a stored download task can be read back. */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("cls_name", "BookInfo");
            // With org.json a null value removes the key instead of storing it, so a null field is
            // left out and fromJSON reads it back as null.
            json.put("id", id);
            json.put("name", name);
            json.put("author", author);
            json.put("url", url);
            json.put("size", size);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
