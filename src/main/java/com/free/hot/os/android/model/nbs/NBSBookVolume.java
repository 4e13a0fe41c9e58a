/*
 * Converts a chapter between the object and JSON: fromJSON reads the same keys that toJSON writes,
 * so a volume saved with toJSON comes back through fromJSON with all plain fields. The owner book
 * is transient and not written, so it must be set again after reading. Missing numbers read as 0
 * and missing strings as null.
 */
package com.free.hot.os.android.model.nbs;

import org.json.JSONException;
import org.json.JSONObject;

/** A volume (chapter) of an online book. */
public class NBSBookVolume {
    /** Position in the book, from 0. */
    public int index;
    public String id;
    public String name;
    /** File extension of the chapter file. */
    public String extName;
    /** Word count. */
    public int word;
    /** Bytes. */
    public int size;
    public int downloadType;
    /** 2 = sold by chapter. */
    public int purchaseType;
    /** 1 = bought. */
    public int iscp;
    /** "cmp" = the whole book in one volume (bvt). */
    public String bookVolumeType;
    /** The book the volume belongs to. */
    public transient NBSBookInfo owner;
    /** Third-party book and chapter ids. */
    public String bid;
    public String cntindex;

    public static NBSBookVolume fromJSON(JSONObject json) {
        // A null object gives null; any non-null object gives a volume, even one with no keys.
        if (json == null) {
            return null;
        }
        NBSBookVolume v = new NBSBookVolume();
        // index defaults to 0, so a missing key and the first volume look the same.
        v.index = json.optInt("index");
        v.id = json.optString("id", null);
        v.name = json.optString("name", null);
        v.extName = json.optString("extName", null);
        v.word = json.optInt("word");
        v.size = json.optInt("size");
        v.downloadType = json.optInt("downloadType");
        v.purchaseType = json.optInt("purchaseType");
        v.iscp = json.optInt("iscp");
        v.bookVolumeType = json.optString("bookVolumeType", null);
        v.bid = json.optString("bid", null);
        v.cntindex = json.optString("cntindex", null);
        return v;
    }

    /** The volume as JSON text, named by "cls_name" so a stored download task can be read back. */
    public String toJSON() {
        // org.json's put drops a key whose value is null, so null strings are left out and
        // fromJSON's null defaults restore them.
        JSONObject json = new JSONObject();
        try {
            // cls_name is written for whoever reads stored tasks; fromJSON ignores it.
            json.put("cls_name", "NBSBookVolume");
            json.put("index", index);
            json.put("id", id);
            json.put("name", name);
            json.put("extName", extName);
            json.put("word", word);
            json.put("size", size);
            json.put("downloadType", downloadType);
            json.put("purchaseType", purchaseType);
            json.put("iscp", iscp);
            json.put("bookVolumeType", bookVolumeType);
            json.put("bid", bid);
            json.put("cntindex", cntindex);
        } catch (JSONException e) {
        }
        // If a put throws, the text still holds the keys written before the failure.
        return json.toString();
    }
}
