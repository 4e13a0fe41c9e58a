/*
 * Declares what HtmlDocument needs from its page view: load a URL at a position, stop loading, and
 * read or set the position as a pixel offset, a 0..1 fraction or a mark.
 */
package com.free.hot.cache;

/**
 * The HTML view of HtmlDocument: it loads a page URL (from the book's local server) and reports
 * and sets the reading position within the page (scroll offset in pixels, or a 0..1 fraction).
 */
public interface HtmlWidget extends SketchesRender {
    void openPage(String url, TextPosition pos);

    /** stops loading the page (and keeps the zoom) */
    void stopLoading();

    /** height of the page content in pixels */
    long getContentLength();

    /** the place shown now */
    Bookmark2 getBookmark();

    void setCurPos(long pos);

    long getCurPos();

    float getPercent();

    boolean scrollToPercent(float percent);
}
