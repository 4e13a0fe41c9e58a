package com.free.hot.filetype.book.shelf;

/**
 * The online book a reader document stands for: its id on the book server, the name its chapter
 * files are stored under, where it comes from (sourceType 3: a third-party source) and how it is
 * sold (payType 3: by chapter through the source).
 */
public class BookCollectItem {
    /** Id of the book on the book server. */
    public String bookId;
    /** Name the book's chapter files are stored under on the device. */
    public String sourceId;
    /** Where the book's chapters come from; 3 for a third-party source. */
    public int sourceType;
    /** How the book's chapters are sold; 3 for by chapter through the source. */
    public int payType;
}
