/*
 * Skips its parent's server requests by building its one task up front from an existing grant. The
 * parent's begin, reports, finish and fail still update the BatchDownloadInfo made here.
 */
package com.zalratec.app.download.impl;

import com.zalratec.app.download.BatchDownloadInfo;
import com.zalratec.app.download.core.ChapterTask;
import com.zalratec.app.permission.BookChapterSource;
import com.zh.base.readermodule.ReaderPathManager;

import java.io.File;

/**
 * One chapter whose zip address is already known (from the chapter's grant): a batch of one that
 * is never stored.
 */
public class SingleChapterProvider extends BatchDownloadProvider {

    private final ChapterTask task;
    private boolean handedOut;

    public SingleChapterProvider(BookChapterSource source) {
        // Start and end are both source.oid, a range of one chapter.
        super(new BatchDownloadInfo(source.record.getBookId(), null, source.oid, source.oid));
        long bookId = source.record.getBookId();
        String fileName = source.record.getChapterFilename();
        String savePath = ReaderPathManager.getBookCacheDir(bookId) + File.separator + fileName + ".zip";
        task = new ChapterTask(bookId, source.oid, fileName, source.fileUrl, savePath);
    }

    @Override
    public void begin() {
        // Cleared before super.begin, so every new run hands out the same task once again.
        handedOut = false;
        super.begin();
    }

    @Override
    public ChapterTask nextTask() {
        if (handedOut) {
            return null;
        }
        handedOut = true;
        return task;
    }
}
