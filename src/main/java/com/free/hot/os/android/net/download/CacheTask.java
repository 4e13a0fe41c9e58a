/*
 * Plain holder with no logic of its own: the counts are set from outside, and position stays -1
 * until a shelf row is found for the book.
 */
package com.free.hot.os.android.net.download;

/**
 * A background chapter download of one book (CacheDownloader): how many chapters it fetches, how
 * many are done, and where the book stands in the shelf list that shows its progress.
 */
public class CacheTask {
    public String bookId;
    /** Chapters to download. */
    public int total;
    /** Chapters done so far. */
    public int finished;
    /** The progress the shelf shows. */
    public int progress;
    /** The book's position in the shelf list; -1 until found. */
    public int position = -1;
}
