/*
 * Contract between the HTML book view and a book format. A book is opened and closed by file path.
 * Its pages are ChapterItem entries, one of them current, reached by list, by position or by path.
 * Resources are served in two steps: getResource finds a CachedFile by href, and writeResource
 * then streams that file to an OutputStream.
 */
package com.free.hot.book.source;

import com.free.hot.filetype.ChapterItem;

import java.io.OutputStream;
import java.util.List;

/**
 * A book shown by the HTML view: it opens a book file, has pages (HTML documents) with one
 * current page, gives the URL of the current page, and serves the book's resources by href to
 * the local HTTP server.
 */
public interface BookParser {
    /** a resource found in the book: its href, byte length and the format's own entry object */
    class CachedFile {
        public final String href;
        public final long length;
        /**
         * Typed as Object so each format can keep its own entry type; ChmSource stores a
         * DirectoryListingEntry here and casts it back when writing.
         */
        public final Object entry;

        public CachedFile(String href, long length, Object entry) {
            this.href = href;
            this.length = length;
            this.entry = entry;
        }
    }

    boolean open(String path);

    boolean close();

    boolean isOpen();

    CharSequence getTypeName();

    CharSequence getTitle();

    CharSequence getName();

    /** whether the book has a page list */
    boolean isAvailable();

    List<ChapterItem> getPages();

    ChapterItem getCurrentPage();

    int getCurrentIndex();

    ChapterItem getFirstPage();

    ChapterItem getLastPage();

    boolean isFirstPage();

    boolean isLastPage();

    boolean openPath(String path);

    boolean hasPath(String path);

    List<ChapterItem> getToc();

    String getUrl();

    CachedFile getResource(String href);

    boolean writeResource(CachedFile found, OutputStream os);
}
