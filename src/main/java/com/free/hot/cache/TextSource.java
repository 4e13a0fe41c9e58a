/*
 * A reader positions the stream with seek, which canSeek can check first, then fills char buffers
 * with readNext or readPrev; the results and isAtEnd or isAtStart tell when a direction is used
 * up.
 */
package com.free.hot.cache;

import com.free.hot.reader.filetype.format.document.BookDocument;

/**
 * A character stream over a document, read forward and backward from a seekable byte position.
 */
public interface TextSource {
    boolean isAvailable();

    /** closes the document and drops the stream */
    boolean finish();

    BookDocument getSource();

    boolean canSeek(long pos);

    long getPosition();

    boolean seek(long pos);

    void reset();

    boolean readNext(char[] buf);

    boolean readPrev(char[] buf);

    boolean isAtEnd();

    boolean isAtStart();
}
