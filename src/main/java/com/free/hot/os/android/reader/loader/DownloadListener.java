package com.free.hot.os.android.reader.loader;

/** Told how far the running download of DownloadManager2 has come. */
public interface DownloadListener {
    /** index: position of the task in the queue; progress and total in bytes (total -1 when unknown). */
    void onProgresss(int index, int progress, int total);
}
