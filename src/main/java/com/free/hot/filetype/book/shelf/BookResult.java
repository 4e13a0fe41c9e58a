/*
 * Holds one chapter's data from fetch to reading: its server identity and address, the pay and
 * cache terms from the charge request, and its text once fetched. Its index comes from
 * ChapterItem, and BookCollectItem keys its chapter table by it.
 */
package com.free.hot.filetype.book.shelf;

/**
 * One chapter of an online book as the reader and the chapter cache handle it: its position in
 * the book (index, from 0), its id and name on the server, and its text once it has been fetched.
 */
public class BookResult extends com.free.hot.filetype.ChapterItem {
    public String chapterId;
    public String chapterName;
    /** The chapter's text; null until it has been fetched. */
    public String content;
    /** Id of the volume the chapter belongs to on the server. */
    public String volumeId;
    /** Address of the chapter's file, once the server has given it. */
    public String url;
    /** First and last page of the chapter. */
    public int startPage;
    public int endPage;
    /** Download key, checksum and pay flag the server gave with the chapter. */
    public String token;
    public String cv;
    public int flag;
    /** Download state: 0 none, 1 downloading, 2 address obtained, 3 request error, 4 no data, 6 failed after retries. */
    private int status;

    /**
     * status changes only through setStatus and is independent of content: isDownloaded looks only
     * at content, never at status.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** How the cached chapter may be read: 1 bought, 2 while the membership lasts, 3 while the book is free. */
    public int cacheState;
    /** Until when (yyyy-MM-dd) the cached chapter may be read. */
    public String cacheExpireDate;
    /** The chapter's decryption key, as the charge request gave it. */
    public String key;
    /** The chapter has to be paid for (its volume is sold by chapter). */
    public boolean paid;
    /** Its file is on the device. */
    public boolean local;

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isLocal() {
        return local;
    }

    /** True once the chapter's text is here. */
    public boolean isDownloaded() {
        return content != null;
    }
}
