/*
 * Holds one read-history entry as a LitePal model; because the class extends DataSupport, each
 * private field maps to a column, and the inherited save and query methods write and load whole
 * rows.
 */
package com.free.hot.novel.newversion.manager;

import org.litepal.crud.DataSupport;

/**
 * One row of the read history: the book, the chapter reached and when it was last read.
 */
public class ReadHistoryData extends DataSupport {

    private long bookId;
    private String name;
    /**
     * Like chapterSum, author has a getter but no setter, so it only gets a value when LitePal
     * fills a row it reads from the database.
     */
    private String author;
    private String iconUrl;
    /**
     * Index of the chapter reached; it is stored with no range check against chapterSum.
     */
    private int chapterIndex;
    private int chapterSum;
    private String chapterName;
    /**
     * Last-read time as a long; only a caller of setReadTimeMillis gives it a value, since nothing
     * here fills it in.
     */
    private long readTimeMillis;

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterSum() {
        return chapterSum;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getReadTimeMillis() {
        return readTimeMillis;
    }

    public void setReadTimeMillis(long readTimeMillis) {
        this.readTimeMillis = readTimeMillis;
    }
}
