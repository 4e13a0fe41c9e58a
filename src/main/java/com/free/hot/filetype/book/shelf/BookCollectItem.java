/*
 * Holds one online book's identity and reading position, plus a table of its chapters keyed by
 * chapter index. count and current are package-private. BookCollectItemFactory fills them; other
 * code reads them through the getters and moves the position with setCurrent.
 */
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
    /** Id of the chapter (volume) reading is at. */
    public String chapterId;
    /** Chapter count of the book, and the chapter (from 0) reading is at. */
    int count;
    int current;

    public int getCount() {
        return count;
    }

    /** The chapter (from 0) reading is at. */
    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
    /** Cover image address and sale terms of the book: limitFree 1 while it is free for a time. */
    public String coverUrl;
    public int limitFree;
    /** The whole book may be downloaded at once. */
    public boolean downloadable;
    /** The book's sale parameters the charge request sends along. */
    public String bookParams;
    /** Chapter results known for the book, by chapter index. */
    private final java.util.Map<Integer, BookResult> chapterResults = new java.util.concurrent.ConcurrentHashMap<Integer, BookResult>();

    public String getBookParams() {
        return bookParams;
    }

    /** The known result of chapter index (from 0), or null when it has not been loaded. */
    public BookResult getChapterResult(int index) {
        return chapterResults.get(index);
    }

    /**
     * chapterResults is a ConcurrentHashMap, which rejects null values, so a null result is
     * skipped. Otherwise the result is keyed by its own index (from ChapterItem) and replaces any
     * earlier result for that chapter.
     */
    public void putChapterResult(BookResult result) {
        if (result != null) {
            chapterResults.put(result.index, result);
        }
    }
}
