/*
 * Adds a read count for a book and entrance to the local cache, then tries to upload everything
 * that is cached.
 */
package com.zh.base.bid;

import android.app.Activity;

import com.zh.base.bid.cache.BidCache;
import com.zh.base.bid.cache.BidRecord;

public class BidReporter {

    public static void report(Activity host, long bookId, int count, String entrance) {
        BidCache.addRecord(new BidRecord(bookId, count, entrance));
        BidUploader.upload();
    }

    /**
     * 不传 Activity 的上报.
     */
    public static void report(long bookId, int count, String entrance) {
        report(null, bookId, count, entrance);
    }
}
