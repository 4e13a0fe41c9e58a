/*
 * Joins a BookParser and an HtmlWidget into a Document. The parser decides which page of the book
 * is current and gives its URL, while the widget shows that URL and owns the scroll position,
 * progress and current mark. openBook, switchFile and the page turns all end in showPage, which
 * passes the parser's URL and a position to the widget. Without a widget, positions read as 0 and
 * seeks fail. Bookmarks are loaded lazily from the viewer's settingDao under getBookId and cached
 * until a page switch clears them.
 */
package com.free.hot.cache;

import com.free.hot.book.source.BookParser;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.WorkArea;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileFormats;
import com.free.hot.reader.cache.tool.ToolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A book shown in the HTML view (HTML, CHM, EPUB, website): a BookParser opens it and serves its
 * pages (CHM and EPUB through the local HTTP server), the view (an HtmlWidget, the render of
 * document type 2) shows the current page's URL. Positions are scroll offsets within the page;
 * pages are turned by the parser's page list.
 */
public class HtmlDocument extends DocumentEventAdapter implements Document {
    protected ViewerController viewer;
    protected SketchesRender render;
    protected BookParser parser;
    protected String filePath;
    protected ToolManager toolManager = new ToolManager(this);
    private List<Bookmark2> bookmarks;
    private ContextMenu2 contextMenu;

    public HtmlDocument(ViewerController viewer, SketchesRender render) {
        this.viewer = viewer;
        this.render = render;
        // Because every instance joins the viewer's listeners here, even one that fails to open
        // must be closed to leave them; open does this on failure.
        viewer.addListener(this);
    }

    /** opens a book file ("file" or "file|page") at a position; null when it cannot be shown */
    public static HtmlDocument open(ViewerController viewer, String filename, TextPosition start) {
        // The render is whatever is registered for type 2 at this moment, possibly null.
        HtmlDocument doc = new HtmlDocument(viewer, DocumentRenderRegistry.getRender(2));
        if (doc.openBook(filename, start)) {
            return doc;
        }
        doc.close();
        return null;
    }

    public boolean openBook(String filename, TextPosition start) {
        // The name must parse into an outer file path; the parser gets the full name, including
        // any inner page part.
        ArchivePath ap = ArchivePath.parse(filename);
        if (ap == null || ap.path == null) {
            return false;
        }
        // The parser is chosen by the outer file's extension; if no parser exists or its open
        // fails, parser is cleared so isOpen stays false.
        parser = FileFormats.createBookParser(FileEntry.getExtension(ap.path));
        if (parser == null || !parser.open(filename)) {
            parser = null;
            return false;
        }
        // filePath keeps only the outer file, which getBookId and matchFilePath compare against.
        filePath = ap.path;
        showPage(start);
        return true;
    }

    public BookParser getParser() {
        return parser;
    }

    protected HtmlWidget widget() {
        // Only a render that is an HtmlWidget can show pages; any other render counts as no
        // widget.
        return render instanceof HtmlWidget ? (HtmlWidget) render : null;
    }

    protected void showPage(TextPosition pos) {
        HtmlWidget w = widget();
        if (w != null && parser != null) {
            w.openPage(parser.getUrl(), pos);
        }
    }

    /** the URL of the page shown */
    public String getUrl() {
        return parser == null ? null : parser.getUrl();
    }

    @Override
    public ViewerController getViewer() {
        return viewer;
    }

    @Override
    public ToolManager getToolManager() {
        return toolManager;
    }

    @Override
    public boolean isOpen() {
        return parser != null && parser.isOpen();
    }

    @Override
    public boolean close() {
        // Page loading is stopped before the parser is closed; parser is cleared even when its
        // close reports failure, so isOpen is false afterwards.
        HtmlWidget w = widget();
        if (w != null) {
            w.stopLoading();
        }
        if (viewer != null) {
            viewer.removeListener(this);
        }
        if (toolManager != null) {
            toolManager.release();
        }
        boolean res = parser != null && parser.close();
        parser = null;
        return res;
    }

    @Override
    public int getDocType() {
        return 2;
    }

    @Override
    public CharSequence getFormat() {
        return parser == null ? null : parser.getTypeName();
    }

    @Override
    public CharSequence getFilePath() {
        return filePath;
    }

    @Override
    public CharSequence getBookId() {
        ChapterItem page = parser == null ? null : parser.getCurrentPage();
        // With a current page, the id is the outer file joined with that page's path, so bookmarks
        // are kept per page; without one, it is the file alone.
        return page == null ? filePath : ArchivePath.join(filePath, page.path);
    }

    @Override
    public String matchFilePath(String path) {
        if (!isOpen() || path == null) {
            return null;
        }
        ArchivePath ap = ArchivePath.parse(path);
        // Matches only a path to this same outer file (case ignored) whose inner part the parser
        // knows; a path to another book or to an unknown page gives null.
        if (ap.path != null && ap.path.equalsIgnoreCase(filePath) && ap.subPath != null && parser.hasPath(ap.subPath)) {
            return ap.subPath;
        }
        return null;
    }

    @Override
    public boolean switchFile(String path, TextPosition position) {
        // On success the cached bookmarks belong to the old page's id, so they are dropped and
        // reloaded by the next getBookmarks.
        if (isOpen() && parser.openPath(path)) {
            bookmarks = null;
            showPage(position);
            viewer.fireChangeInnerFile(null);
            return true;
        }
        return false;
    }

    @Override
    public float getProgress() {
        HtmlWidget w = widget();
        return w == null ? 0f : w.getPercent();
    }

    @Override
    public boolean setProgress(float progress) {
        HtmlWidget w = widget();
        return w != null && w.scrollToPercent(progress);
    }

    @Override
    public long getTxtPos() {
        HtmlWidget w = widget();
        return w == null ? 0L : w.getCurPos();
    }

    @Override
    public boolean seekTo(long position) {
        HtmlWidget w = widget();
        if (w == null) {
            return false;
        }
        w.setCurPos(position);
        return true;
    }

    /**
     * An index outside the parser's page list, or a closed document, gives false without changing
     * the page.
     */
    protected boolean openPageAt(int index, TextPosition pos) {
        List<ChapterItem> pages = isOpen() ? parser.getPages() : null;
        if (pages == null || index < 0 || index >= pages.size()) {
            return false;
        }
        return switchFile(pages.get(index).path, pos);
    }

    @Override
    public boolean nextPage() {
        // A turn opens the neighbouring page at offset 0; on the last page nothing happens and the
        // result is false.
        return isOpen() && !parser.isLastPage() && openPageAt(parser.getCurrentIndex() + 1, new TextPosition(0L));
    }

    @Override
    public boolean prevPage() {
        return isOpen() && !parser.isFirstPage() && openPageAt(parser.getCurrentIndex() - 1, new TextPosition(0L));
    }

    @Override
    public boolean isEndOfBook() {
        // A closed document counts as being at both the end and the start, which disables both
        // page commands.
        return !isOpen() || parser.isLastPage();
    }

    @Override
    public boolean isStartOfBook() {
        return !isOpen() || parser.isFirstPage();
    }

    @Override
    public Bookmark2 getCurrentMark() {
        if (!isOpen()) {
            return null;
        }
        HtmlWidget w = widget();
        // Uses the widget's own mark when it has one, else a new mark at getTxtPos. The page title
        // fills chapterName only when the mark has none, while chapterIndex and readPercent are
        // always set from the parser and the widget.
        Bookmark2 bm = w == null ? null : w.getBookmark();
        if (bm == null) {
            bm = new Bookmark2(getTxtPos());
        }
        ChapterItem page = parser.getCurrentPage();
        if (page != null && bm.chapterName == null) {
            bm.chapterName = page.title;
        }
        bm.chapterIndex = parser.getCurrentIndex();
        bm.readPercent = getProgress();
        return bm;
    }

    @Override
    public List<Bookmark2> getBookmarks() {
        if (!isOpen()) {
            return null;
        }
        if (bookmarks == null) {
            // Without a settingDao the list starts empty and lives only in memory; it is kept
            // until setBookmarks or a page switch replaces it.
            bookmarks = viewer.settingDao == null ? new ArrayList<Bookmark2>()
                    : viewer.settingDao.getBookmarks((String) getBookId(), false);
        }
        return bookmarks;
    }

    @Override
    public void setBookmarks(List<Bookmark2> list) {
        bookmarks = list;
    }

    @Override
    public boolean addBookmark(Bookmark2 bm, boolean sync) {
        List<Bookmark2> list = getBookmarks();
        if (list == null || bm == null) {
            return false;
        }
        for (Bookmark2 b : list) {
            // A mark with the same page index and position as an existing one is a duplicate and
            // is not added.
            if (b.chapterIndex == bm.chapterIndex && b.position == bm.position) {
                return false;
            }
        }
        list.add(bm);
        // With sync, the whole list is written at once through saveBookmarks.
        if (sync) {
            saveBookmarks(false);
        }
        return true;
    }

    @Override
    public void saveBookmarks(boolean sync) {
        // Writes only a list that is already loaded; the stored marks for the current book id are
        // replaced by it.
        if (bookmarks != null && viewer.settingDao != null) {
            viewer.settingDao.replaceBookmarks((String) getBookId(), false, bookmarks);
        }
    }

    @Override
    public List<Bookmark2> getMarkList() {
        return null;
    }

    @Override
    public void saveBookmarkCache() {
    }

    @Override
    public List<ChapterItem> getChapters() {
        return isOpen() ? parser.getPages() : null;
    }

    @Override
    public List<ChapterItem> getToc() {
        return isOpen() ? parser.getToc() : null;
    }

    @Override
    public ChapterItem getCurrentChapter() {
        return isOpen() ? parser.getCurrentPage() : null;
    }

    @Override
    public boolean isChapterBased() {
        return isOpen() && parser.isAvailable();
    }

    @Override
    public boolean isTextBook() {
        return false;
    }

    @Override
    public void draw(Canvas2 canvas, Rect2 bounds, Rect2 clipRect) {
        if (render != null) {
            render.draw(canvas, this, bounds, clipRect);
        }
    }

    @Override
    public SketchesRender getRender() {
        return render;
    }

    @Override
    public byte charWidth(char ch) {
        // Every character gets the font size as its width, narrowed to a byte.
        return (byte) viewer.setting.txtTheme.font.size;
    }

    @Override
    public void setContextMenu(ContextMenu2 menu) {
        contextMenu = menu;
    }

    public ContextMenu2 getContextMenu() {
        return contextMenu;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void onKeyRepeat(int keyCode) {
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public int[] getMarginsArray() {
        WorkArea w = viewer.setting.workArea;
        return new int[]{w.marginLeft, w.marginTop, w.marginRight, w.marginBottom};
    }

    @Override
    public int[] getPaddingArray() {
        DisplayStyle.Padding p = viewer.setting.txtTheme.padding;
        return new int[]{p.left, p.top, p.right, p.bottom};
    }

    @Override
    public void resetMargins() {
        // A fresh WorkArea supplies the default margins, which are copied into the settings' work
        // area.
        WorkArea d = new WorkArea();
        viewer.setting.workArea.set(d.marginLeft, d.marginTop, d.marginRight, d.marginBottom);
    }

    @Override
    public DisplayStyle getStyle() {
        return viewer.setting.txtTheme;
    }

    /**
     * Scroll mode is not supported here: these hooks do nothing, and isScrollMode always returns
     * false, so isNormalMode is always true.
     */
    @Override
    public void enterScrollMode() {
    }

    @Override
    public void exitScrollMode() {
    }

    @Override
    public void stopScroll() {
    }

    @Override
    public boolean isScrollMode() {
        return false;
    }

    /** 116 next page, 117 previous page */
    @Override
    public boolean dispatchCommand(int cmd) {
        // Any other command is not handled and returns false.
        switch (cmd) {
            case 116:
                return nextPage();
            case 117:
                return prevPage();
            default:
                return false;
        }
    }

    @Override
    public boolean isCommandEnabled(int cmd) {
        // Mirrors dispatchCommand: a page command is enabled only when a turn in that direction is
        // possible, and all other commands are off.
        switch (cmd) {
            case 116:
                return !isEndOfBook();
            case 117:
                return !isStartOfBook();
            default:
                return false;
        }
    }

    @Override
    public boolean canZoom() {
        return true;
    }

    @Override
    public boolean canScroll(int direction) {
        return true;
    }

    @Override
    public void onZoomChanged(float zoomLevel) {
        // The zoom level is stored as a whole percent, e.g. 1.25 becomes 125, and any fraction of
        // a percent is dropped.
        viewer.setting.html.scale = (int) (zoomLevel * 100);
    }

    @Override
    public boolean canFlip() {
        return false;
    }
}
