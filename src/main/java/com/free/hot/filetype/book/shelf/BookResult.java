package com.free.hot.filetype.book.shelf;

/**
 * One chapter of an online book as the reader and the chapter cache handle it: its position in
 * the book (index, from 0), its id and name on the server, and its text once it has been fetched.
 */
public class BookResult {
    public int index;
    public String chapterId;
    public String chapterName;
    /** The chapter's text; null until it has been fetched. */
    public String content;
}
