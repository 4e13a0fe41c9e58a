/*
 * readBytes ignores the file name and always returns null, so every caller must cope with a book
 * that has no cover.
 */
package com.free.hot.core.filetype.book.source;

/**
 * KEB books: the embedded cover. The KEB container format is not documented here (KebDocument
 * cannot open it either), so no cover is read from it; the shelf then shows its default cover.
 */
public class KebBookSource {
    /** The bytes of the cover picture of a KEB file: always null, the format is not readable here. */
    public static byte[] readBytes(String fileName) {
        return null;
    }
}
