/*
 * Plain record of one download: address, target path, byte counts, status, etag and extra
 * parameters; status holds one of the constants below, compared by value.
 */
package com.free.hot.os.android.net.download;

import org.json.JSONObject;

/** A file to download, as kept in the DOWNLOAD_TASKS32 table. */
public class DownloadTask {
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_DONE = 8;

    /** Row id; 0 while not stored. */
    public long id = 0;
    public String url;
    public String savePath;
    public String desc;
    public long totalLength = 0;
    public long downloadedLength = 0;
    public int status = STATUS_WAITING;
    public int errorCode = 0;
    public String etag;
    /** What the file is for (an NBSBookVolume, a BookInfo ...). */
    public Object tag;
    /** Extra request parameters. */
    public JSONObject connParams;

    public DownloadTask(String url, String savePath, String desc) {
        this.url = url;
        this.savePath = savePath;
        this.desc = desc;
    }

    public boolean isNew() {
        // Any id of 0 or below counts as not yet stored, so a saved row must have a positive id.
        return id <= 0;
    }

    public void setConnParams(JSONObject params) {
        this.connParams = params;
    }

    public String getConnParamsJson() {
        // Null, not an empty object, when no parameters were set.
        return connParams == null ? null : connParams.toString();
    }
}
