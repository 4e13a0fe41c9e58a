package com.free.hot.core.filetype.book.model;

import com.free.hot.filetype.book.shelf.BookResult;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a chapter cache file of an online book: a header line that names the user, the book and
 * the chapter index, then the chapter's text (UTF-8).
 */
public class CacheWriter {

    public static final String HEADER_PREFIX = "KOC ";

    public void writeHeader(OutputStream os, String userId, String bookName, String chapterIndex)
            throws IOException {
        String header = HEADER_PREFIX + "user=" + clean(userId) + ";book=" + clean(bookName)
                + ";chapter=" + clean(chapterIndex) + "\n";
        os.write(header.getBytes("UTF-8"));
    }

    public void writeBook(OutputStream os, BookResult chapter) throws IOException {
        if (chapter != null && chapter.content != null) {
            os.write(chapter.content.getBytes("UTF-8"));
        }
        os.flush();
    }

    private static String clean(String value) {
        return value == null ? "" : value.replace('\n', ' ').replace(';', ',');
    }
}
