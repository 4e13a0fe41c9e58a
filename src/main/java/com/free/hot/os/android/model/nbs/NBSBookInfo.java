/*
 * Reads the book detail answer into one object: fromJSON takes the first element of the array,
 * copies each known key into a field, and gives up with null when the array is empty, the first
 * element is not an object or there is no book id. Missing numbers become 0 and most missing
 * strings null, except bton, which defaults to an empty string. vols is not filled here; it starts
 * empty and is filled by other code.
 */
package com.free.hot.os.android.model.nbs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An online book, as the book detail request returns it. */
public class NBSBookInfo {
    public String id;
    public String name;
    /** 2 = chapters cached, 3 = finished. */
    public int cprs;
    public String es;
    /** The volumes known so far. */
    public NBSBookVolumeSet vols = new NBSBookVolumeSet();
    /** Chapter count of the whole book. */
    public int volumeCount;
    /** The whole book can be downloaded as one volume (wrvd). */
    public boolean supportEntireDownload;
    public String wrvd;
    /** Time of the last volume update. */
    public String itemTimestamp;
    public String coverUrl;
    public String UnitAmountType;
    public String cv;
    public String coid;
    public String rwy;
    public String woid;
    public String heid;
    public String cheid;
    public String cwoid;
    public String cwochid;
    /** Ids of books readers of this one also liked, comma separated. */
    public String bton = "";
    /** 1 = the detail page is shown in the surface (web) plan. */
    public int surfaceOrBottomPlan;
    public boolean isInBookShelf;
    public boolean fromCollectBook;
    /** The volume names were corrected from the third-party list. */
    public boolean hasCorrecVolumName;

    /** The book described by the first object of the array, or null. */
    public static NBSBookInfo fromJSON(JSONArray array) {
        // A null or empty array yields null, so callers must handle null rather than an exception.
        if (array == null || array.length() < 1) {
            return null;
        }
        try {
            // Only index 0 is read; later objects are ignored. If it is not a JSON object,
            // getJSONObject throws and the catch below returns null.
            JSONObject o = array.getJSONObject(0);
            NBSBookInfo info = new NBSBookInfo();
            info.id = o.optString("bid", null);
            info.name = o.optString("bn", null);
            // True only for iswr equal to 1; a missing key reads as 0, so false.
            info.supportEntireDownload = o.optInt("iswr") == 1;
            // The has check keeps the difference between a missing key (null) and a key that is
            // present.
            info.wrvd = o.has("wrvd") ? o.optString("wrvd") : null;
            info.volumeCount = o.optInt("vct");
            info.itemTimestamp = o.optString("vlut", null);
            info.coverUrl = o.optString("fm", null);
            info.UnitAmountType = o.optString("uat", null);
            info.cv = o.optString("cv", null);
            info.coid = o.optString("coid", null);
            info.rwy = o.optString("rwy", null);
            info.woid = o.optString("woid", null);
            info.heid = o.optString("heid", null);
            info.cheid = o.optString("cheid", null);
            info.cwoid = o.optString("cwoid", null);
            info.cwochid = o.optString("cwochid", null);
            info.cprs = o.optInt("cprs");
            info.es = o.optString("es", null);
            // The empty default lets callers split bton on commas without a null check.
            info.bton = o.optString("bton", "");
            info.surfaceOrBottomPlan = o.optInt("sbp");
            // A book is only usable with an id: without bid the whole parse counts as failed. For
            // example, {"bn":"x"} gives null.
            return info.id == null ? null : info;
        } catch (JSONException e) {
            return null;
        }
    }
}
