/*
 * Holds one online-shelf book as public fields filled from the shelf rows and hands them on in two
 * shapes. normalize copies the ids and counts into the BookUrl that is stored, and toBookInfo
 * builds the NBSBookInfo used by the online layer. Both read the fields as they are at call time,
 * so the fields must be set before either call.
 */
package com.free.hot.cache;

import com.free.hot.os.android.model.nbs.NBSBookInfo;

/** A book on the online shelf: its file (url) and the NETBOOKSHELF columns. */
public class BookRecord {
    public BookUrl url = new BookUrl();
    public long netBookId = 0;
    /**
     * Starts at -1, the same default BookUrl uses, so a fresh record and its url agree before
     * normalize runs.
     */
    public long netRecordId = -1;
    public String onlineBookType;
    public String volumeUpdateTime;
    public String imageUrl;
    public String groupName;
    public int isLock = 0;
    public String iswr;
    public String wrvd;
    public String uat;
    /** Volume (chapter) count. */
    public String vct;
    public String vid;
    public String vn;
    public String oid;
    public String isc;
    public String bookName;
    public String es;
    /** 2 = chapters cached, 3 = finished. */
    public long cprs = 0;
    public int downCount = 0;
    public long moid = 0;
    public String woid;
    public String heid;
    public String cheid;
    public String cwoid;
    public String cwochid;
    public int readerAccess = 0;
    /** ms since 1970 the record was put on the shelf. */
    public long dput = 0;
    /** File format of the book. */
    public String format;
    /** Volume (chapter) last read, counted from 0, and its name. */
    public String lastVolumeIndex;
    public String lastVolumeName;
    /** 1 = the user likes the book. */
    public int isLiked = 0;
    /** Server time of the shelf answer. */
    public String nowTime;

    /** Copies the ids and counts of the record into its url, as the shelf rows store them. */
    public void normalize() {
        // A url set to null is recreated so the five copies below always have a target.
        if (url == null) {
            url = new BookUrl();
        }
        url.netBookId = netBookId;
        url.netRecordId = netRecordId;
        url.vct = vct;
        url.cprs = cprs;
        url.moid = moid;
    }

    /** The online book this record is for, with the ids and counts the record holds. */
    public NBSBookInfo toBookInfo() {
        NBSBookInfo info = new NBSBookInfo();
        info.id = Long.toString(netBookId);
        info.name = bookName;
        // cprs is narrowed from long to int; the values noted on the field, such as 2 and 3, fit.
        info.cprs = (int) cprs;
        info.es = es;
        info.wrvd = wrvd;
        // Only the exact string "1" turns on whole-book download; null or any other value leaves
        // it off.
        info.supportEntireDownload = "1".equals(iswr);
        info.woid = woid;
        info.heid = heid;
        info.cheid = cheid;
        info.cwoid = cwoid;
        info.cwochid = cwochid;
        info.coverUrl = imageUrl;
        info.isInBookShelf = true;
        // A missing or non-numeric vct gives 0 volumes instead of an exception, e.g. "12" gives 12
        // while "abc" or null gives 0.
        try {
            info.volumeCount = vct == null ? 0 : Integer.parseInt(vct);
        } catch (NumberFormatException e) {
            info.volumeCount = 0;
        }
        return info;
    }
}
