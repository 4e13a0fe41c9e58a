/*
 * Plain serializable holder. ChapterCache stores lists of it. ChapterListLoader fills oid, title
 * and serialNumber, but never chapterFilename.
 */
package com.zh.base.module;

import java.io.Serializable;

/**
 * One chapter of a book's catalogue: its oid on the server, its place in the list (serialNumber),
 * its title and the file name its text is stored under.
 */
public class ChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int oid;
    public int serialNumber;
    public String title;
    public String chapterFilename;
}
