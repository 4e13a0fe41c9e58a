package com.free.hot.cache;

/**
 * A file read in the reader, as stored in the URLS table (and, for an online book, its row of the
 * NETBOOKSHELF table): where it is, which book it belongs to and where reading stopped.
 */
public class BookUrl {
    /** Row id in URLS; 0 while not stored. */
    public long id = 0;
    /** Row id of the book in BOOKS. */
    public long bookId = 0;
    public String fullPath;
    public String lastReadDate;
    /** When the entry was last changed (ms); 0 for one just imported. */
    public long timestamp;
    /** The last read position. */
    public Bookmark2 position = new Bookmark2();
    public long netBookId = 0;
    public long netRecordId = -1;
    public boolean hasNewChapter = false;
    /** Volume (chapter) count of an online book, as the server gives it. */
    public String vct;
    public long cprs = 0;
    public long moid = 0;
    /** Changed here since the shelf was last sent to the server. */
    public boolean isDirty = false;
    /** The stored shelf record was newer than this one when it was saved. */
    public boolean remoteNewer = false;
    /** Where the book's text comes from (the document's source type); 0 for a local file. */
    public int source;
    /** The chapters of an online book are all in the local cache. */
    public boolean cached;
    /** The format of lastReadDate. */
    public final java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BookUrl() {
    }

    public BookUrl(String fullPath) {
        this.fullPath = fullPath;
    }

    /** Starts the record of a book opened now. */
    public void init() {
        timestamp = System.currentTimeMillis();
    }

    public boolean isStarted() {
        return id > 0;
    }
}
