/*
 * Two public counters, both zero by default: a chapter count and a remember flag.
 */
package com.free.hot.os.android.net.purchase;

/** How many chapters the user last chose to download at once for a book, and whether to keep that. */
public class BatchDownloadCount {
    public long vcount = 0;
    /** 1 = use vcount without asking again. */
    public long isRemember = 0;
}
