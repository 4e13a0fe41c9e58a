/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.bookmodel;

/** A book could not be opened or read. */
public class BookReadingException extends Exception {

    public BookReadingException(String message) {
        super(message);
    }

    public BookReadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
