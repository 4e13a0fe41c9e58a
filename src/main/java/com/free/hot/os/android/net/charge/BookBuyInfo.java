/*
 * Holds the inputs of one chapter purchase. The identity fields are fixed at construction, while
 * the request and sale-term fields stay mutable and are set or read as the buy flow goes on.
 */
package com.free.hot.os.android.net.charge;

/**
 * What a chapter purchase is about: the book and the chapter it starts at, how many chapters, and
 * the book's sale terms the buy dialog shows (bought and total chapters, format, free reading,
 * membership).
 */
public class BookBuyInfo {

    /**
     * Position of the chapter in the book; ChapterChargeTask and ChapterDownloader raise negative
     * values to 0 with Math.max before sending.
     */
    public final int index;
    public final String bookId;
    public final String bookName;
    public final String chapterId;
    public final String chapterName;

    /**
     * Starts at one, so a purchase with no setCount call still asks for a single chapter.
     */
    private int count = 1;
    private int mode;
    private int cacheFlag;
    private int cacheState;
    private String bookParams;
    /**
     * 0 means the volume count is unknown, and getTotalChapters then falls back to count.
     */
    private int volumeCount;

    private int boughtChapters;
    private String bookFormat;
    private boolean wholeBook;
    private int buyType;
    private int freeFlag;
    private String freeDate;
    private int memberFlag;
    private int vipPurchasableFlag;
    private boolean vipPrivilege;
    private int afterBuyFlag;

    public BookBuyInfo(int index, String bookId, String bookName, String chapterId, String chapterName) {
        this.index = index;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
    }

    public String getBookName() {
        return bookName;
    }

    /** Chapters asked for. */
    public int getCount() {
        return count;
    }

    /**
     * Not checked here; where a request is built, values below 1 are raised to 1.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /** How the purchase was started (3: reading forward). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCacheFlag(int cacheFlag) {
        this.cacheFlag = cacheFlag;
    }

    public void setCacheState(int cacheState) {
        this.cacheState = cacheState;
    }

    public void setBookParams(String bookParams) {
        this.bookParams = bookParams;
    }

    public void setVolumeCount(int volumeCount) {
        this.volumeCount = volumeCount;
    }

    /** Chapters of the book: the volume count when known, else the chapters asked for. */
    public int getTotalChapters() {
        // With volumeCount 120 the total is 120. With volumeCount 0 and count 5 it is 5, so total
        // minus index can go negative: total 5 and index 10 give -5, which ChapterChargeTask
        // raises to 1.
        return volumeCount > 0 ? volumeCount : count;
    }

    public int getBoughtChapters() {
        return boughtChapters;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public boolean isWholeBook() {
        return wholeBook;
    }

    public int getBuyType() {
        return buyType;
    }

    public int getFreeFlag() {
        return freeFlag;
    }

    public String getFreeDate() {
        return freeDate;
    }

    /** 1 when the user is a member. */
    public int getMemberFlag() {
        return memberFlag;
    }

    /** 0 when members may buy the book at their price. */
    public int getVipPurchasableFlag() {
        return vipPurchasableFlag;
    }

    public boolean hasVipPrivilege() {
        return vipPrivilege;
    }

    /** What follows a purchase (3: a recharge first). */
    public int getAfterBuyFlag() {
        return afterBuyFlag;
    }
}
