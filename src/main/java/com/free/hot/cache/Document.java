/*
 * Defines what every opened book provides to the viewer, so the viewer can page, seek, bookmark,
 * draw and dispatch commands without knowing the format. Position is read with getTxtPos and
 * restored with seekTo. reload, getChapterIndex and getPositionInfo are built only from other
 * methods of this interface, so an implementation gets them by supplying the abstract ones. The
 * defaults give the answer for a document without the feature: null lists, false for zoom, scroll
 * and flip, and no key handling.
 */
package com.free.hot.cache;

import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.KeyboardSetting;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.reader.cache.tool.ToolManager;

import java.util.List;

/**
 * A book opened in the viewer (text, HTML, pictures, EPUB): its position and progress, pages,
 * chapters, bookmarks, drawing and commands. Methods with a default are those only some document
 * types support.
 */
public interface Document {
    ViewerController getViewer();

    ToolManager getToolManager();

    boolean isOpen();

    boolean close();

    /** 1 text, 2 HTML, 3 pictures, 4 EPUB */
    int getDocType();

    CharSequence getFormat();

    /** the file the book is in */
    CharSequence getFilePath();

    /** the identity of what is shown: the file, or "file|entry" for an inner file */
    CharSequence getBookId();

    /** the inner path of this book the given full path names, or null when it is another book */
    /** where the book's text comes from (an online book's source type); 0 for a local file */
    default int getSourceType() {
        return 0;
    }

    /** a file of the device's own, not a book read from an online source */
    default boolean isLocalFile() {
        // Derived from getSourceType, so a document that overrides only the source type stays
        // consistent.
        return getSourceType() == 0;
    }

    String matchFilePath(String path);

    /** shows another inner file of the open book at the given position */
    boolean switchFile(String path, TextPosition position);

    float getProgress();

    boolean setProgress(float progress);

    /** the position of the page shown (a text offset, or a page code) */
    long getTxtPos();

    boolean seekTo(long position);

    /** opens the document's file again at the page shown (action 109, as ViewerController.openFile) */
    default boolean reload() {
        CharSequence path = getFilePath();
        // Returns false without opening anything when the document is closed or has no path;
        // otherwise the result of asyncOpenFile decides, with the current getTxtPos as the restore
        // point.
        return isOpen() && path != null
                && getViewer().asyncOpenFile(path.toString(), new TextPosition(getTxtPos()), 109);
    }

    boolean nextPage();

    boolean prevPage();

    boolean isEndOfBook();

    boolean isStartOfBook();

    /** the place shown now, as a bookmark */
    Bookmark2 getCurrentMark();

    List<Bookmark2> getBookmarks();

    void setBookmarks(List<Bookmark2> bookmarks);

    boolean addBookmark(Bookmark2 bm, boolean sync);

    void saveBookmarks(boolean sync);

    /** the chapter (or page index) marks of the book */
    default List<Bookmark2> getMarkList() {
        return null;
    }

    default void saveBookmarkCache() {
    }

    List<ChapterItem> getChapters();

    List<ChapterItem> getToc();

    ChapterItem getCurrentChapter();

    /** the index in getChapters() of the chapter shown, or -1 */
    default int getChapterIndex() {
        // indexOf compares with equals, so a current chapter that is not in the list also gives
        // -1; a null list or a null chapter gives -1 without searching.
        List<ChapterItem> chapters = getChapters();
        ChapterItem current = getCurrentChapter();
        return chapters == null || current == null ? -1 : chapters.indexOf(current);
    }

    boolean isChapterBased();

    default boolean isTextBook() {
        return false;
    }

    void draw(Canvas2 canvas, Rect2 bounds, Rect2 clipRect);

    SketchesRender getRender();

    /** width of a character on the page, in pixels */
    byte charWidth(char ch);

    void setContextMenu(ContextMenu2 menu);

    /**
     * The key hooks return false by default, meaning the key is not consumed.
     */
    default boolean onKeyDown(int keyCode) {
        return false;
    }

    default void onKeyRepeat(int keyCode) {
    }

    default boolean onKeyUp(int keyCode) {
        return false;
    }

    int[] getMarginsArray();

    int[] getPaddingArray();

    void resetMargins();

    DisplayStyle getStyle();

    void enterScrollMode();

    void exitScrollMode();

    void stopScroll();

    boolean isScrollMode();

    boolean dispatchCommand(int cmd);

    boolean isCommandEnabled(int cmd);

    default boolean canZoom() {
        return false;
    }

    default boolean canScroll(int direction) {
        return false;
    }

    default void onZoomChanged(float zoomLevel) {
    }

    default boolean canFlip() {
        return false;
    }

    /** text shown at a page position (used for header lines), or null */
    default Object getContent() {
        return null;
    }

    /** the document's own title (text documents: the one their title provider gives), or null */
    default Object getTitle() {
        return null;
    }

    /** progress text of the info line, e.g. "12.5%" */
    default String getPositionInfo() {
        // Locale.US keeps the decimal point a dot on every device locale; e.g. progress 0.3333
        // gives "33.3%".
        return String.format(java.util.Locale.US, "%.1f%%", getProgress() * 100f);
    }

    /**
     * Normal mode is defined as not scrolling: setNormalMode leaves scroll mode and isNormalMode
     * negates isScrollMode.
     */
    default void setNormalMode() {
        exitScrollMode();
    }

    default boolean isNormalMode() {
        return !isScrollMode();
    }

    /** the toolbar commands of this document type, or null for the viewer's */
    default int[] getToolbar() {
        return null;
    }

    default int[] getToolbarCandiCmds() {
        return null;
    }

    default void resetToolbar() {
    }

    /** the key bindings of this document type */
    default KeyboardSetting getKeyboard() {
        // Uses the text key bindings from the viewer settings unless a document type overrides
        // this.
        return getViewer().setting.txtKeys;
    }

    default void onTimer(int timerId) {
    }
}
