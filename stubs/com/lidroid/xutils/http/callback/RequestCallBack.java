/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the progress and the outcome of a request, always on the main thread. */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Bytes transferred so far; total is -1 when the server does not say. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
