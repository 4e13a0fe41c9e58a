/*
 * Classifies books by id alone: zero and negative ids mean local files, so 0 and -1 are local and
 * 1 is a server book.
 */
package com.zh.reader.book.status;

/**
 * Tells the kinds of book apart by id. Books of the book server have positive ids; a local file
 * opened from the shelf or the file list has none (0 or -1).
 */
public final class BookStatusChecker {

    private BookStatusChecker() {
    }

    /** A local file: it has no book-server id. */
    public static boolean isLocalBook(long bookId) {
        return bookId <= 0;
    }

    /** Books the server tells nothing about (description, details): the local ones. */
    public static boolean isExcluded(long bookId) {
        // Uses the same rule as isLocalBook.
        return isLocalBook(bookId);
    }

    /**
     * A book whose chapters come from a crawled third-party source instead of the book server.
     * This app reads only the book server and local files, so no id names such a book.
     */
    public static boolean isSpiderBook(long bookId) {
        // Always false, whatever the id.
        return false;
    }
}
