/*
 * Plain data holder for one BOOKS row; an id of zero or less marks a row not yet stored, which
 * isStarted tests.
 */
package com.free.hot.os.android.ui.main.storage;

/** A row of the BOOKS table: one book file (or archive) and the URL row last read in it. */
public final class BookEntry {
    public long id = 0;
    public String bookPath;
    public long lastUrlId = 0;

    /** Whether the row is stored yet. */
    public boolean isStarted() {
        return id > 0;
    }
}
