/*
 * Builds the list of chapters for a batch download from either an array of chapter objects or a
 * single object, turning each one into a volume with NBSBookVolume.fromJSON in the order given.
 */
package com.free.hot.os.android.model.nbs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The chapters offered for a batch download. */
public class NBSChapterBatchListInfo {
    public final NBSBookVolumeSet volumes = new NBSBookVolumeSet();

    /** One chapter per object of the array. */
    public static NBSChapterBatchListInfo fromJSON(JSONArray array) throws JSONException {
        NBSChapterBatchListInfo info = new NBSChapterBatchListInfo();
        // A null array gives an empty list; an element that is not an object makes getJSONObject
        // throw and the exception reaches the caller.
        for (int i = 0; array != null && i < array.length(); i++) {
            info.volumes.add(NBSBookVolume.fromJSON(array.getJSONObject(i)));
        }
        return info;
    }

    /** A single chapter. */
    public static NBSChapterBatchListInfo fromJSON(JSONObject json) {
        NBSChapterBatchListInfo info = new NBSChapterBatchListInfo();
        // A null object gives an empty list rather than null.
        if (json != null) {
            info.volumes.add(NBSBookVolume.fromJSON(json));
        }
        return info;
    }
}
