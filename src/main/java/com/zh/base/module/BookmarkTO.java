/*
 * LitePal maps each public field to a column. BookmarkManager treats bookId, chapterOid and txtPos
 * together as the key that must be unique.
 */
package com.zh.base.module;

import org.litepal.crud.DataSupport;

/**
 * A bookmark in an online book: the chapter and text position it marks, with the words shown
 * there and the reading percentage. Stored as a LitePal row by BookmarkManager.
 */
public class BookmarkTO extends DataSupport {

    public long bookId;
    public String bookname;
    public int chapterOid;
    public String chapterTitle;
    public long txtPos;
    public String percent;
    public String txt;
    public long time;
}
