/*
 * Receives batch download events keyed by provider id: batch start, each chapter's result, one
 * chapter's byte percent, and completion with its failed count.
 */
package com.zalratec.app.download;

public interface DownloadListener2 {
    void onBatchStart(long id, int totalCount);
    void onBatchProgress(long id, int chapterIndex, boolean successful, int finishCount, int totalCount);
    void onSingleProgress(long id, int chapterIndex, long percent, long contentLength);
    void onBatchComplete(long id, int failedCount, int totalCount);
}
