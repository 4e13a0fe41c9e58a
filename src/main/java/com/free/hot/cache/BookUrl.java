/*
 * Carries one reading-history entry between the reader and the stored tables. init stamps it with
 * the current time, and normalize rewrites an online book's path to its shelf form. resolveId then
 * pulls row ids and shelf ids from the two ReadHistory instances held by KJApplicationInfo.
 * isStarted tells whether a row id was found.
 */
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
    /**
     * -1 until a shelf record id is taken, matching BookRecord's default.
     */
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
    /** The file of the open book this entry was built for (reader progress sync), or null. */
    public com.free.hot.reader.filetype.format.document.BookDocument docInfo;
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

    /**
     * Puts the url of an online book (a source other than 0) in the form the cloud shelf stores:
     * bound to volume "0" of the book's archive, so ReadHistory.find matches the shelf entry.
     */
    public void normalize() {
        // Local files (source 0) and entries without a path keep their path exactly as given.
        if (source == 0 || fullPath == null) {
            return;
        }
        // A path that does not parse, or that has no outer file, is left unchanged; otherwise any
        // inner part is dropped and replaced by volume "0".
        com.free.hot.filetype.ArchivePath ap = com.free.hot.filetype.ArchivePath.parse(fullPath);
        if (ap != null && ap.path != null) {
            fullPath = com.free.hot.filetype.ArchivePath.join(ap.path, "0");
        }
    }

    /**
     * Takes the ids stored for the same file: its row ids from the reading history and, for a
     * book on the cloud shelf, its shelf ids.
     */
    public void resolveId() {
        // Either history may be unset, and a missing match leaves the fields as they were; a local
        // match fills only id and bookId.
        ReadHistory history = com.free.hot.os.android.model.KJApplicationInfo.history;
        BookUrl stored = history == null ? null : history.find(this);
        if (stored != null) {
            id = stored.id;
            bookId = stored.bookId;
        }
        // The shelf lookup is independent of the first one and fills only the shelf ids, so an
        // entry can gain shelf ids without a local row, or the reverse.
        ReadHistory cloud = com.free.hot.os.android.model.KJApplicationInfo.cloudHistory;
        BookUrl shelf = cloud == null ? null : cloud.find(this);
        if (shelf != null) {
            netBookId = shelf.netBookId;
            netRecordId = shelf.netRecordId;
        }
    }

    /**
     * True only after a positive row id has been taken, for example by resolveId; the default 0
     * gives false.
     */
    public boolean isStarted() {
        return id > 0;
    }
}
