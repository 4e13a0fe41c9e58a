/*
 * Keeps per-book read counts in shared preferences under one key, as Base64 text of a serialized
 * ArrayList of BidRecord, and turns them into the JSON upload payload. addRecord loads the list,
 * merges the new record into it and writes the whole list back. toJson loads the list, builds the
 * payload and then deletes the key. The stored string is the only state; each call deserializes it
 * again rather than keeping a copy in memory.
 */
package com.zh.base.bid.cache;

import android.text.TextUtils;
import android.util.Base64;

import com.free.hot.accountsystem.manager.UserManager;
import com.umeng.analytics.AnalyticsConfig;
import com.zh.base.AppContext;
import com.zh.base.thread.DeviceUtils;
import com.zh.base.thread.PrefsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidCache {

    /**
     * Preference key under which the serialized record list is stored.
     */
    private static final String BID_CODE = "READER";

    public static void addRecord(BidRecord record) {
        ArrayList<BidRecord> records = load();
        // Guards against a stored list that deserialized as null.
        if (records == null) {
            records = new ArrayList<>();
        }
        boolean exist = false;
        // Records merge when both bookId and entrance match. Stored {111, "2", count 2} plus new
        // {111, "2", count 3} leaves one record with count 5, while entrance "3" would add a
        // second record.
        for (BidRecord r : records) {
            if (r.bookId == record.bookId && TextUtils.equals(r.entrance, record.entrance)) {
                r.count += record.count;
                exist = true;
                break;
            }
        }
        if (!exist) {
            records.add(record);
        }
        // The whole list is rewritten on every add.
        save(records);
    }

    public static String toJson() {
        ArrayList<BidRecord> records = load();
        JSONObject jsonObject = buildPayload(records);

        // The key is removed as soon as the payload is built, before any upload, so records added
        // afterwards start a new list.
        PrefsHelper.getInstance().remove2(BID_CODE);
        return jsonObject.toString();
    }

    /**
     * Uses Java serialization and stores the result Base64-encoded; on IOException the previously
     * stored value is left unchanged.
     */
    private static void save(ArrayList<BidRecord> records) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(baos);
            objectOutputStream.writeObject(records);
            String userStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            PrefsHelper.getInstance().putString(BID_CODE, userStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<BidRecord> load() {
        String BidString = PrefsHelper.getInstance().getString(BID_CODE, "");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(BidString.getBytes(), Base64.DEFAULT));
        ObjectInputStream objectInputStream;
        // When the key is missing or the stored text cannot be deserialized, the exception is
        // swallowed and this empty list is returned.
        ArrayList<BidRecord> records = new ArrayList<>();
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            records = (ArrayList<BidRecord>) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
        }
        return records;
    }

    /**
     * <pre>
     *   {
     *       tk = &lt;token&gt;,
     *       ak = android,
     *       vsn = &lt;versionCode&gt;,
     *       chn = &lt;channel&gt;,
     *       bidList = [
     *           {BookId=...,Qty=...,ReaderEntrance=...}
     *       ]
     *   }
     * </pre>
     */
    private static JSONObject buildPayload(ArrayList<BidRecord> records) {
        // Wraps the records with the user token, the platform tag "android", the app version code
        // and the analytics channel.
        final JSONObject payload = new JSONObject();
        final JSONArray bidListArray = new JSONArray();
        // Records keep list order; an empty list gives an empty bidList array.
        for (BidRecord record : records) {
            bidListArray.put(recordToJson(record));
        }
        try {
            payload.put("tk", UserManager.getInstance().getToken());
            payload.put("ak", "android");
            // The version code is sent as text, so 42 becomes "42".
            payload.put("vsn", String.valueOf(DeviceUtils.getAppVersionCode()));
            payload.put("chn", AnalyticsConfig.getChannel(AppContext.getContext()));
            payload.put("bidList", bidListArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * <pre>
     *       {
     *           BookId=111,
     *           Qty=2,
     *           ReaderEntrance=2
     *       }
     * </pre>
     */
    private static JSONObject recordToJson(BidRecord record) {
        // Book id and count are written as strings, so {111, 2, "2"} becomes BookId "111", Qty
        // "2", ReaderEntrance "2".
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BookId", String.valueOf(record.bookId));
            jsonObject.put("Qty", String.valueOf(record.count));
            jsonObject.put("ReaderEntrance", record.entrance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
