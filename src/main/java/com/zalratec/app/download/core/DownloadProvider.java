/*
 * Two-sided contract. Callers read counts and register listeners. An engine calls begin, then
 * nextTask until it returns null, with one reportStart and then reportComplete or reportFailure
 * for each task. It ends the run with finish or fail.
 */
package com.zalratec.app.download.core;

import com.zalratec.app.download.BatchDownloadInfo;

/**
 * Hands an engine the chapters of one download and keeps its progress; the engine reports each
 * step back through the report methods, which tell the listeners (on the engine's thread).
 */
public interface DownloadProvider {

    /** The book the download belongs to. */
    long getId();

    BatchDownloadInfo getBatchInfo();

    int getTotalCount();

    int getFinishedCount();

    int getFailedCount();

    /** True once the download ran to its end without a provider error. */
    boolean isSuccessful();

    void addProviderListener(ProviderListener listener);

    void addChapterListener(ChapterListener listener);

    // Engine side.

    void begin();

    /** The next chapter to fetch, or null when there is none left. */
    ChapterTask nextTask() throws Exception;

    void reportStart(ChapterTask chapter);

    /**
     * In WorkerDownloadEngine, speed is bytes per second since the fetch began, and contentLength
     * falls back to bytesRead when the server gives no length.
     */
    void reportProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed);

    void reportComplete(ChapterTask chapter);

    void reportFailure(ChapterTask chapter, Throwable e);

    /**
     * WorkerDownloadEngine calls this instead of finish when the run throws, and never after a
     * stop.
     */
    void fail(Throwable e);

    void finish();

    interface ProviderListener {
        void onProviderStart(DownloadProvider provider);

        void onProviderError(DownloadProvider provider);

        void onProviderFinished(DownloadProvider provider);
    }

    interface ChapterListener {
        void onChapterStart(ChapterTask chapter);

        void onChapterProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed);

        void onChapterComplete(ChapterTask chapter);

        void onChapterFailed(ChapterTask chapter, Throwable e);
    }
}
