/*
 * Shows a picture book one page at a time: openBook picks an ImageDecoder by extension (or "DIR"
 * for a folder), and every move goes through gotoPage, which asks the DocRender to drop the old
 * picture, resets the scroll offset and loads the new page. Positions, progress and bookmarks are
 * all page indexes. Zoom and fit mode are copied into the shared PageLayout, which the render
 * reads to place the picture. close unregisters from the viewer, releases the tools and closes the
 * decoder.
 */
package com.free.hot.cache;

import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.WorkArea;
import com.free.hot.core.filetype.image.source.PicSource;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileFormats;
import com.free.hot.reader.cache.tool.ToolManager;
import com.free.hot.reader.filetype.format.decoder.ImageDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture book (an image, a folder or an archive of images, a comic): one picture per page, from
 * an ImageDecoder, drawn by the picture render (a DocRender) at a zoom. Positions are page
 * numbers.
 */
public class PdfDocument extends DocumentEventAdapter implements Document, DocObject {
    protected ViewerController viewer;
    protected SketchesRender render;
    protected ImageDecoder decoder;
    protected String filePath;
    /**
     * Changed only by gotoPage, which keeps it inside the decoder's page range; 0 before any page
     * is loaded.
     */
    protected int pageIndex;
    /**
     * Copied into pageLayout.zoom by setZoom; both start at 1.
     */
    protected float zoom = 1f;
    protected final PageLayout pageLayout = new PageLayout();
    protected ToolManager toolManager = new ToolManager(this);
    /**
     * Filled on the first getBookmarks call; null until then.
     */
    private List<Bookmark2> bookmarks;

    public PdfDocument(ViewerController viewer, SketchesRender render) {
        this.viewer = viewer;
        this.render = render;
        // The document becomes a viewer listener when it is built, so it must be closed to stop
        // receiving events.
        viewer.addListener(this);
    }

    /** opens a picture file, folder or archive ("archive|entry" starts at that picture) */
    public static PdfDocument open(ViewerController viewer, String filename, TextPosition start) {
        // Render kind 3 matches getDocType; a failed open still calls close to undo the listener
        // registration made by the constructor.
        PdfDocument doc = new PdfDocument(viewer, DocumentRenderRegistry.getRender(3));
        if (doc.openBook(filename, start)) {
            return doc;
        }
        doc.close();
        return null;
    }

    public boolean openBook(String filename, TextPosition start) {
        ArchivePath ap = ArchivePath.parse(filename);
        if (ap == null || ap.path == null) {
            return false;
        }
        // A folder has no extension, so the decoder factory is asked for the "DIR" kind instead.
        String ext = new java.io.File(ap.path).isDirectory() ? "DIR" : FileEntry.getExtension(ap.path);
        decoder = FileFormats.createImageDecoder(ext);
        if (decoder == null || !decoder.open(ap.path)) {
            // Reset so isOpen reports false after a failed open.
            decoder = null;
            return false;
        }
        filePath = ap.path;
        // An entry named after the archive path takes precedence: "book.zip|p3.jpg" opens at that
        // picture even if start says page 10. The saved offset is read as a page number only when
        // no entry is named or the entry is not found.
        int index = ap.subPath != null ? decoder.indexOf(ap.subPath) : -1;
        if (index < 0 && start != null) {
            index = (int) start.offset;
        }
        // A missing index becomes page 0; a book with no pages makes gotoPage fail, and with it
        // the open.
        return gotoPage(Math.max(0, index));
    }

    protected boolean gotoPage(int index) {
        // Out-of-range indexes, including a negative one from a failed lookup, leave the current
        // page as it was.
        if (decoder == null || index < 0 || index >= decoder.getPageCount()) {
            return false;
        }
        // Unloaded while pageIndex still names the old page; the offset is then reset so each page
        // opens at its top left, and only after that is the new page loaded.
        if (render instanceof DocRender) {
            ((DocRender) render).unloadPic(this);
        }
        pageIndex = index;
        pageLayout.offset.set(0, 0);
        if (render instanceof DocRender) {
            ((DocRender) render).loadPic(this);
        }
        return true;
    }

    public ViewerController getContext() {
        return viewer;
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    /** the encoded picture of the page shown */
    public byte[] getPageData() {
        return decoder == null ? null : decoder.getPageData(pageIndex);
    }

    /** the document the pictures come from: this one */
    public PdfDocument getDocument() {
        return this;
    }

    /** the picture of the page shown */
    public PicSource getSource() {
        // A new PicSource on each call with the page bytes and entry name; both are null once the
        // decoder is closed.
        return new PicSource(getPageData(), decoder == null ? null : decoder.getPageName(pageIndex));
    }

    /** where the shown page is scrolled to; a page opens at its top left whatever the fit mode */
    public Point2 getPageOffset(int fitMode) {
        return pageLayout.offset;
    }

    @Override
    public boolean isValid() {
        return isOpen() && pageIndex >= 0 && pageIndex < decoder.getPageCount();
    }

    @Override
    public ImageDecoder getDecoder() {
        return decoder;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public float getZoomRatio() {
        return zoom;
    }

    public float getScale() {
        return zoom;
    }

    public void setZoom(float z) {
        // Clamped to 0.2–5, so 8 becomes 5; copied into pageLayout because scaleFor reads
        // pageLayout.zoom, not this field, and then the view is redrawn.
        zoom = Math.max(0.2f, Math.min(5f, z));
        pageLayout.zoom = zoom;
        viewer.refresh(false, null);
    }

    public void setOpenMode(int mode) {
        // The mode is not checked; a value outside 1–4 makes scaleFor fit the whole page.
        pageLayout.openMode = mode;
        viewer.refresh(false, null);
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
        return decoder != null && decoder.isOpen();
    }

    @Override
    public boolean close() {
        if (render instanceof DocRender) {
            ((DocRender) render).unloadPic(this);
        }
        if (viewer != null) {
            viewer.removeListener(this);
        }
        if (toolManager != null) {
            toolManager.release();
        }
        // Returns true only when a decoder was set, so a second close reports false.
        boolean res = decoder != null;
        if (decoder != null) {
            decoder.close();
        }
        decoder = null;
        return res;
    }

    @Override
    public int getDocType() {
        return 3;
    }

    @Override
    public CharSequence getFormat() {
        // The extension of the opened path in upper case; a folder gives whatever getExtension
        // returns for it, not "DIR".
        return filePath == null ? null : FileEntry.getExtension(filePath).toUpperCase();
    }

    @Override
    public CharSequence getFilePath() {
        return filePath;
    }

    @Override
    public CharSequence getBookId() {
        return filePath;
    }

    @Override
    public String matchFilePath(String path) {
        if (!isOpen() || path == null) {
            return null;
        }
        ArchivePath ap = ArchivePath.parse(path);
        // Returns the entry name only when the path names this open archive (compared ignoring
        // case) and that entry is one of its pages; otherwise it returns null.
        return ap.path != null && ap.path.equalsIgnoreCase(filePath) && ap.subPath != null
                && decoder.indexOf(ap.subPath) >= 0 ? ap.subPath : null;
    }

    @Override
    public boolean switchFile(String path, TextPosition position) {
        // The path is looked up as a page name; a name that is not found gives a negative index,
        // which gotoPage rejects. position is not used.
        return isOpen() && gotoPage(decoder.indexOf(path));
    }

    @Override
    public float getProgress() {
        int n = isOpen() ? decoder.getPageCount() : 0;
        // Page index over the last index: with 5 pages, page 2 gives 2/4 = 0.5; a single page
        // counts as fully read and an empty book as 0.
        return n <= 1 ? (n == 1 ? 1f : 0f) : (float) pageIndex / (n - 1);
    }

    @Override
    public boolean setProgress(float progress) {
        int n = isOpen() ? decoder.getPageCount() : 0;
        // The reverse of getProgress: 0.5 on 5 pages rounds 0.5*4 to page 2; values outside 0..1
        // give indexes gotoPage refuses.
        return n > 0 && gotoPage(Math.round(progress * (n - 1)));
    }

    @Override
    public long getTxtPos() {
        return pageIndex;
    }

    @Override
    public boolean seekTo(long position) {
        return gotoPage((int) position);
    }

    @Override
    public boolean nextPage() {
        return gotoPage(pageIndex + 1);
    }

    @Override
    public boolean prevPage() {
        return gotoPage(pageIndex - 1);
    }

    @Override
    public boolean isEndOfBook() {
        // A closed document counts as at its end, so the next-picture command is disabled.
        return !isOpen() || pageIndex >= decoder.getPageCount() - 1;
    }

    @Override
    public boolean isStartOfBook() {
        return pageIndex <= 0;
    }

    @Override
    public Bookmark2 getCurrentMark() {
        if (!isOpen()) {
            return null;
        }
        // The bookmark's position is the page index, and its title is that page's entry name.
        Bookmark2 bm = new Bookmark2(pageIndex, decoder.getPageName(pageIndex));
        bm.readPercent = getProgress();
        return bm;
    }

    @Override
    public List<Bookmark2> getBookmarks() {
        if (!isOpen()) {
            return null;
        }
        if (bookmarks == null) {
            // Loaded once and then cached; without a settings store an empty list is kept in
            // memory only.
            bookmarks = viewer.settingDao == null ? new ArrayList<Bookmark2>() : viewer.settingDao.getBookmarks(filePath, false);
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
            // Only one bookmark per page: another at the same position is refused.
            if (b.position == bm.position) {
                return false;
            }
        }
        list.add(bm);
        // A synced add writes the whole list for this file to the store again.
        if (sync) {
            saveBookmarks(false);
        }
        return true;
    }

    @Override
    public void saveBookmarks(boolean sync) {
        if (bookmarks != null && viewer.settingDao != null) {
            viewer.settingDao.replaceBookmarks(filePath, false, bookmarks);
        }
    }

    /** the pictures as a page list */
    @Override
    public List<ChapterItem> getChapters() {
        if (!isOpen()) {
            return null;
        }
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        for (int i = 0; i < decoder.getPageCount(); i++) {
            // One item per page, titled with its entry's display name; index holds the page number
            // used to go there.
            ChapterItem ci = new ChapterItem(FileEntry.getDisplayName(decoder.getPageName(i)), decoder.getPageName(i), (short) 0, true);
            ci.index = i;
            list.add(ci);
        }
        return list;
    }

    @Override
    public List<ChapterItem> getToc() {
        return getChapters();
    }

    @Override
    public ChapterItem getCurrentChapter() {
        List<ChapterItem> list = getChapters();
        // Builds the full page list again on each call to pick one item.
        return list != null && pageIndex < list.size() ? list.get(pageIndex) : null;
    }

    @Override
    public boolean isChapterBased() {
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
        // Pictures have no text layout, so characters measure 0.
        return 0;
    }

    @Override
    public void setContextMenu(ContextMenu2 menu) {
    }

    @Override
    public int[] getMarginsArray() {
        WorkArea w = viewer.setting.workArea;
        // In the order left, top, right, bottom, read from the viewer's shared work-area settings.
        return new int[]{w.marginLeft, w.marginTop, w.marginRight, w.marginBottom};
    }

    @Override
    public int[] getPaddingArray() {
        DisplayStyle.Padding p = viewer.setting.txtTheme.padding;
        return new int[]{p.left, p.top, p.right, p.bottom};
    }

    @Override
    public void resetMargins() {
        // A new WorkArea supplies the default margins, which are copied into the shared settings.
        WorkArea d = new WorkArea();
        viewer.setting.workArea.set(d.marginLeft, d.marginTop, d.marginRight, d.marginBottom);
    }

    @Override
    public DisplayStyle getStyle() {
        return viewer.setting.txtTheme;
    }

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

    /** 116 next picture, 117 previous picture */
    @Override
    public boolean dispatchCommand(int cmd) {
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
        // Next is enabled until the last page and previous after the first; every other command is
        // disabled.
        return cmd == 116 ? !isEndOfBook() : cmd == 117 && !isStartOfBook();
    }

    @Override
    public boolean canZoom() {
        return true;
    }

    @Override
    public void onZoomChanged(float zoomLevel) {
        // Zoom from a gesture goes through setZoom, so it is clamped and triggers a redraw.
        setZoom(zoomLevel);
    }
}
