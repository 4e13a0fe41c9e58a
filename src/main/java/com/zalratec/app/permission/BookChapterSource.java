/*
 * Public mutable fields with no checks, so anything left unassigned stays false, 0 or null.
 * BatchDownloadProvider reads valid, needBuy, lastChapter, record and fileUrl;
 * SingleChapterProvider reads record, oid and fileUrl.
 */
package com.zalratec.app.permission;

/**
 * What one request about a chapter gives back: its address and grant (from the chapter address
 * answer, see PermissionParser.parseChapters), or the price of chapters not yet bought (see
 * PermissionParser.parseSummary), and the local text file the reader opens.
 */
public class BookChapterSource {

    /** The chapter may be read: its key and file name passed the check (or it is local text). */
    public boolean valid;

    /** Past the last chapter of the book. */
    public boolean lastChapter;

    /** The server flagged the chapter (tag 1); a placeholder text stands in for it. */
    public boolean needBuy;

    /** The grant to store, with the chapter file name and its encoded key. */
    public UserPermissionRecord record;

    /** Address of the chapter zip. */
    public String fileUrl;

    /**
     * SingleChapterProvider uses this as both the start and the end of its range and as the task
     * index. BatchDownloadProvider ignores it and takes the oid from the answer's position.
     */
    public int oid;

    /** The local text file the reader opens for this chapter. */
    public String filePath;

    /** Price of the chapters asked for, in coins. */
    public int price;

    /** Listed price before any discount. */
    public int markedPrice;

    /** The user's gift coins. */
    public int givenCoins;

    /** The user's recharged coins. */
    public int rechargeCoins;

    /** Coins still missing for the purchase; above zero means a recharge is needed first. */
    public int needCoins;

    /** Only recharged coins may pay for these chapters. */
    public boolean rechargeOnly;
}
