/*
 * An ordered list of reading entries. find matches an entry by net book id, or by path when there
 * is no id; addBook uses find to keep one entry per book and returns the ones it replaced.
 */
package com.free.hot.cache;

import java.util.ArrayList;
import java.util.List;

/** Files read (or books on the online shelf). */
public class ReadHistory {
    public final List<BookUrl> items = new ArrayList<>();

    /**
     * Appends without checking for duplicates, unlike addBook.
     */
    public void add(BookUrl url) {
        if (url != null) {
            items.add(url);
        }
    }

    /**
     * Puts a file into the history, first (toFront) or last. An entry already there for the same
     * file is taken out; the entries taken out are returned, so their stored rows can be dropped.
     */
    public List<BookUrl> addBook(BookUrl url, boolean toFront) {
        List<BookUrl> removed = new ArrayList<>();
        if (url == null) {
            return removed;
        }
        BookUrl old;
        // Loops until find returns null, so every duplicate is removed, not only the first.
        while ((old = find(url)) != null) {
            items.remove(old);
            removed.add(old);
        }
        if (toFront) {
            items.add(0, url);
        } else {
            items.add(url);
        }
        return removed;
    }

    public BookUrl removeBook(int index) {
        // An index outside the list returns null, while getItem would throw.
        return index >= 0 && index < items.size() ? items.remove(index) : null;
    }

    public void clear() {
        items.clear();
    }

    public int getCount() {
        return items.size();
    }

    public BookUrl getItem(int index) {
        return items.get(index);
    }

    /** The entry for the same online book (same net book id) or, for a local file, the same path. */
    public BookUrl find(BookUrl url) {
        if (url == null) {
            return null;
        }
        for (BookUrl item : items) {
            // A positive netBookId compares ids only; otherwise paths are compared ignoring case,
            // and an entry with a null path never matches.
            if (url.netBookId > 0 ? item.netBookId == url.netBookId
                    : item.fullPath != null && item.fullPath.equalsIgnoreCase(url.fullPath)) {
                return item;
            }
        }
        return null;
    }

    /** The entry read last (by lastReadDate, "yyyy-MM-dd HH:mm:ss"), or null when empty. */
    public BookUrl getLatest() {
        BookUrl latest = null;
        for (BookUrl item : items) {
            // A text comparison is enough because the fixed-width date format sorts like the time
            // it stands for. An undated entry is kept only while nothing dated has been seen, and
            // on equal dates the earlier entry stays.
            if (latest == null || (item.lastReadDate != null
                    && (latest.lastReadDate == null || item.lastReadDate.compareTo(latest.lastReadDate) > 0))) {
                latest = item;
            }
        }
        return latest;
    }
}
