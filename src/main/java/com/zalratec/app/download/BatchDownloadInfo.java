/*
 * One LitePal row per batch: the oid range, its owner, its state and its progress counts. The next
 * oid to fetch is derived rather than stored, as startIndex plus the finished and failed counts,
 * so chapters must be handled in oid order, each counted once. reset sends a batch back to queued
 * and keeps its range and owner.
 */
package com.zalratec.app.download;

import com.zalratec.app.permission.PermissionUtil;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * One batch download of a book's chapters startIndex..endIndex (oids, both included), kept in a
 * LitePal table for the user who started it (owner). state: 0 queued, 2 running, 3 waiting (to
 * be resumed by the service), 4 paused by the user or stopped by an error, 10 done.
 */
public class BatchDownloadInfo extends DataSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The row id, kept here too so a copy passed in an intent still knows its row. */
    private long id;

    private long bookId;
    private String bookName;
    private int startIndex;
    private int endIndex;
    private String owner;
    private int state;
    private long startTime;
    private long finishTime;
    private int finishedCount;
    private int failedCount;

    public BatchDownloadInfo() {
    }

    public BatchDownloadInfo(long bookId, String bookName, int startIndex, int endIndex) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.startIndex = startIndex;
        // An end before the start is raised to the start, so a batch always holds at least one
        // chapter: (10, 5) becomes 10..10.
        this.endIndex = Math.max(startIndex, endIndex);
        // The owner is fixed at creation to the user logged in at that moment.
        this.owner = PermissionUtil.getCurrentUsername();
    }

    public long savedId() {
        return id;
    }

    /** Back to the start: queued, nothing fetched. */
    public void reset() {
        // The range, owner and startTime are kept.
        state = 0;
        finishTime = 0;
        finishedCount = 0;
        failedCount = 0;
    }

    public int getTotalCount() {
        // Both ends are included: 1..50 is 50 chapters.
        return endIndex - startIndex + 1;
    }

    /** The first oid not handled yet. */
    public int getNextIndex() {
        // Start 1 with 8 finished and 2 failed gives 11; once every chapter is handled, this is
        // endIndex + 1.
        return startIndex + finishedCount + failedCount;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /** Ends the range early, when the book has no chapter past oid. */
    public void setEndIndex(int endIndex) {
        // Changes getTotalCount: cutting 1..100 to end at 60 leaves 60.
        this.endIndex = endIndex;
    }

    public String getOwner() {
        return owner;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The value is not checked against the states listed above.
        this.state = state;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }
}
