/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

/** A book: a local file, or an online book known by id, with the reading place to open it at. */
public class Book {

    private final long id;
    private final ZLPhysicalFile file;
    private String url;
    private String title;
    private final String encoding;
    private final String language;
    private String author;
    private String iconUrl;
    private int currBookChapterIndex;
    private int currBookChapterOid;

    /** A local book file; fails when the file cannot be read. */
    public Book(ZLPhysicalFile file) throws BookReadingException {
        if (file == null || !file.exists() || !file.javaFile().isFile() || !file.javaFile().canRead()) {
            throw new BookReadingException("cannot read book file " + (file == null ? null : file.getPath()));
        }
        this.id = -1;
        this.file = file;
        this.url = file.getPath();
        String name = file.getShortName();
        int dot = name.lastIndexOf('.');
        // The title here is the file name without its extension, and author and language stay
        // null. FBReaderJ reads these from the book's own metadata through its format plugins.
        this.title = dot > 0 ? name.substring(0, dot) : name;
        this.encoding = null;
        this.language = null;
    }

    public Book(long id, String url, String title, String encoding, String language) {
        this.id = id;
        this.file = null;
        this.url = url;
        this.title = title;
        this.encoding = encoding;
        this.language = language;
    }

    public long getId() {
        return id;
    }

    /** The local file, or null for a book known by id. */
    public ZLPhysicalFile getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getLanguage() {
        return language;
    }

    public String getBookAuthor() {
        return author;
    }

    public void setBookAuthor(String author) {
        this.author = author;
    }

    public String getBookIconUrl() {
        return iconUrl;
    }

    public void setBookIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** Index of the chapter to open in the local chapter table. */
    public int getCurrBookChapterIndex() {
        return currBookChapterIndex;
    }

    public void setCurrBookChapterIndex(int currBookChapterIndex) {
        this.currBookChapterIndex = currBookChapterIndex;
    }

    /** Server-side id of the chapter to open. */
    public int getCurrBookChapterOid() {
        return currBookChapterOid;
    }

    public void setCurrBookChapterOid(int currBookChapterOid) {
        this.currBookChapterOid = currBookChapterOid;
    }
}
