/*
 * Serializable count of reads for one book from one entrance; a null or empty entrance keeps the
 * default "2".
 */
package com.zh.base.bid.cache;

import android.text.TextUtils;

import java.io.Serializable;

public class BidRecord implements Serializable {

    public long bookId;
    public int count;
    public String entrance = "2";
    public BidRecord(long bookId, int count, String entrance) {
        this.count = count;
        this.bookId = bookId;
        if (!TextUtils.isEmpty(entrance)) {
            this.entrance = entrance;
        }
    }
}
