/*
 * Reacts to the download manager's completion broadcast by opening the finished file with a view
 * intent. It looks up the download's MIME type and local file name, and starts an activity only
 * when a local file name was found.
 */
package com.free.hot.novel.newversion.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zh.base.thread.Logger;
import com.zh.base.thread.TextUtil;

public class WebviewDownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.logRawInfo("testWv", intent!=null ? intent.toUri(0) : "====");
        if (intent != null) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Logger.logRawInfo("testWv", "downloadId:"+downloadId);
                DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                Logger.logRawInfo("testWv", "getMimeTypeForDownloadedFile:"+type);
                // An unknown or empty MIME type falls back to the APK type, so a download without
                // a type is handed to the package installer.
                if (TextUtils.isEmpty(type)) {
                    type = "application/vnd.android.package-archive";
                }
                // The cursor is read only to learn whether the download has a local file. The
                // intent itself uses the content URI from getUriForDownloadedFile.
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                String uri = "";
                if (c != null) {
                	if (c.moveToFirst()) {
                	    uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                	}
                    c.close();
                }
                Logger.logRawInfo("testWv", "UriForDownloadedFile:"+uri);
                Logger.logRawInfo("testWv", "UriForDownloadedFile:type=====" + type);
                if (!TextUtil.isEmptyOrNull(uri)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), type);
                    // NEW_TASK is needed because a receiver's context is not an activity. The read
                    // grant lets the receiving app open the content URI.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(i);
                }
            }
        }
    }

}
