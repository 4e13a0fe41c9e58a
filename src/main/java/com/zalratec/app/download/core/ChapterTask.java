/*
 * Immutable description of one chapter download, stamped with a process-wide sequential id;
 * providers create these, and the engine reads url and savePath to decide whether and where to
 * fetch.
 */
package com.zalratec.app.download.core;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One chapter zip to fetch: where from (url) and where to (savePath). A task with no url stands
 * for a chapter that may not be downloaded (not bought).
 */
public class ChapterTask {

    /**
     * Shared by all tasks; incrementAndGet keeps ids unique and increasing from 1, even when tasks
     * are created on several threads.
     */
    private static final AtomicLong ids = new AtomicLong();

    private final long id;
    private final long bookId;
    private final int index;
    private final String chapterFilename;
    private final String url;
    private final String savePath;

    public ChapterTask(long bookId, int index, String chapterFilename, String url, String savePath) {
        this.id = ids.incrementAndGet();
        this.bookId = bookId;
        this.index = index;
        this.chapterFilename = chapterFilename;
        this.url = url;
        this.savePath = savePath;
    }

    public long getId() {
        return id;
    }

    public long getBookId() {
        return bookId;
    }

    /** The chapter's oid. */
    public int getIndex() {
        return index;
    }

    public String getChapterFilename() {
        return chapterFilename;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }
}
