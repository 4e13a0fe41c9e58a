/*
 * Plain bean: private fields with matching getters and setters, no checks and no defaults. bookId
 * starts at 0 and the strings at null until set. bookpath and charset together describe the
 * chapter file to open and how its bytes are decoded.
 */
package com.zh.base.readermodule.bookshelf;

/**
 * The book an online reading session has open: its id, name, cover, the path of the chapter
 * being read and that file's charset.
 */
public class BookList {

    private long bookId;
    private String bookname;
    private String bookIconUrl;
    private String bookpath;
    private String charset;

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
