/*
 * Text-book extension of Document. Searches take a start position and a SearchCancellable, hit
 * tests map screen coordinates to a HyperLink or a CharSpan, and annotations come as a SpanSet
 * that saveAnnotations stores. getBookInfo returns the reader's BookDocument type from another
 * package, not this interface.
 */
package com.free.hot.cache;

/**
 * A text book in the viewer: besides the Document operations it searches its text, has links,
 * annotations and a selection, and exposes the file it reads (getBookInfo).
 */
public interface BookDocument extends Document {
    /** the book file being read */
    com.free.hot.reader.filetype.format.document.BookDocument getBookInfo();

    SearchResult search(TextPosition startFrom, String query, SearchCancellable cancelable);

    /** searches from startFrom after skipping relOffset characters */
    SearchResult searchFrom(TextPosition startFrom, int relOffset, String query, SearchCancellable cancelable);

    HyperLink hitHyperLink(int x, int y);

    boolean jumpToHyperLink(HyperLink link);

    CharSpan getSpanAt(int x, int y);

    SpanSet getAnnotations();

    void saveAnnotations();

    void setSelection(LongRange range);

    int getChapterIndex();
}
