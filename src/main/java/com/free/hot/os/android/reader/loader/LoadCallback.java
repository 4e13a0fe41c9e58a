/*
 * Pair of outcomes that VolumeService.deliver calls on the main thread, one per request.
 */
package com.free.hot.os.android.reader.loader;

/**
 * Told the outcome of a request to a third-party book source: onSuccess with what the source
 * answered (parsed), onFailure with the reason when the request could not be made or read.
 */
public interface LoadCallback {
    void onSuccess(Object result);

    void onFailure(Object reason);
}
