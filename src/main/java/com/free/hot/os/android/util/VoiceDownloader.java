/*
 * Starts a background HttpUtils download of url into targetPath; progress, the downloaded file or
 * a failure reach the caller only through callBack.
 */
package com.free.hot.os.android.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/** Fetches a voice file of listen from url into targetPath. */
public final class VoiceDownloader {

    private VoiceDownloader() {
    }

    /** name is the voice's name (for the caller's messages); the callback gets the file. */
    public static void download(String url, String name, String targetPath, RequestCallBack<File> callBack) {
        new HttpUtils().download(url, targetPath, callBack);
    }
}
