/*
 * Pages through an opened text document for a viewer by keeping one laid-out page and moving a
 * shared read position forward and back. A TextStreamReader (textLoader) holds the open stream and
 * fills a TextLayout (pageLayout) through layoutPage or layoutAll. nextPage pushes each page's
 * first position onto positionStack so that prevPage can return to it. seekTo, switchFile, open
 * and a work-area change clear that history, then call nextPage. Screen points map to a line and
 * character index through locatePage, and each line's marks turn that index into a text offset for
 * links, annotations, word ranges and selections. Bookmarks, marks and annotations are fetched
 * from viewer.settingDao on first use and written back only by the save methods.
 */
package com.free.hot.cache;

import com.free.hot.core.cache.settings.ReaderStore;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.TextFormat;
import com.free.hot.core.cache.settings.WorkArea;
import com.free.hot.reader.cache.tool.TextPanTool;
import com.free.hot.os.android.model.tool.AndroidKJViewerTxtSelTool;
import com.free.hot.reader.cache.tool.Tool;
import com.free.hot.reader.cache.tool.ToolManager;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileFormats;
import com.free.hot.reader.filetype.text.CharClassifier;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.ListUtil;
import com.zh.base.thread.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Text document implementation.
 * Presents a set of simple methods to query/manipulate a document.
 */
public class TextDocument extends DocumentEventAdapter implements BookDocument {
    /**
     * Tool manager instance used by this document.
     */
    protected ToolManager toolManager = new ToolManager(this);

    /**
     * Owns the open stream and its current read position; isOpen and getBookInfo treat a null
     * loader as closed, and releaseFields nulls it.
     */
    protected TextStreamReader textLoader = new TextStreamReader();

    /**
     * First positions of pages left by nextPage, most recent on top; prevPage pops one to go back,
     * and every reset of the layout clears the whole stack.
     */
    protected Stack<TextPosition> positionStack = new Stack<TextPosition>();

    /**
     * Bookmark list for current file (if any).
     */
    protected List<Bookmark2> bookmarks;

    /**
     * Mark list served by getMarkList, loaded on first use; needSave is set by setBookmarks and
     * cleared by saveBookmarkCache or by a fresh load.
     */
    protected List<Bookmark2> bookmarkCache;
    private boolean needSave = false;

    /**
     * Cleared by onChangeInfo whenever the info line is visible.
     */
    private String cachedInfo;
    /**
     * Text offset range of the current selection; setSelection stores it only while open, and draw
     * and getSelectedText read it.
     */
    private LongRange selectionRange;
    /**
     * Its offset is overwritten by seekTo, setProgress and the chapter loaders just before each
     * use.
     */
    private TextPosition scratchPos = new TextPosition(); // tmp object
    /**
     * Out parameter for locatePage; slot 0 receives the character index, and hitHyperLink,
     * getWordRange and getSpanAt all share this array.
     */
    private int[] indexOut = new int[2];
    /**
     * Running line origin reused by locatePage and locatePageNearest on every call.
     */
    private Point2 tmpPoint = new Point2();
    private Rect2 tmpRect = new Rect2();
    private LayoutCache layoutCache = new LayoutCache();

    /**
     * Page render object.
     */
    protected SketchesRender pageRender;

    /**
     * Lines of the page on screen; nextPage and prevPage replace it with a new TextLayout that
     * copied its limits, rather than refilling it.
     */
    protected TextLayout pageLayout;
    protected ViewerController viewer;
    private ContextMenu2 viewHandler;

    /**
     * Created by setAutoScroll(true) and stopped and dropped by setAutoScroll(false); draw clears
     * its running flag after each frame.
     */
    private AutoTurner autoTurner = null;
    /**
     * Run at the end of each default draw whenever one is set.
     */
    private PendingAnim pendingAnim = null;
    private PageBuffer pageBuffer = new PageBuffer();

    /**
     * Only stored and reported here; no method in this class reads it for its own work.
     */
    private boolean pageModeOn;

    private int scrollOffset = 0;

    /**
     * When set, exitScrollMode leaves sTurning alone and skips trimHistory, and scrollUp keeps the
     * animated refresh even in auto scroll; each exitScrollMode resets it to false.
     */
    private boolean keepPosition;
    private SpanSet noteStore;

    static int instanceCount = 0;
    /**
     * Static, so it is shared by every instance; exitScrollMode clears it unless keepPosition is
     * set.
     */
    static public boolean sTurning = false;

    /**
     * When set, its title goes into each layoutPage call; without it getTitle returns null and
     * pages are laid out with a null title.
     */
    private TitleProvider titleProvider;

    public interface TitleProvider { // allows subclasses to provide a custom
        // document title
        String getTitle();
    }

    @Override
    public Object getTitle() {
        return titleProvider == null ? null : titleProvider.getTitle();
    }

    /**
     * Creates a document handler instance.
     *
     * @param viewerIn document view controller.
     * @param renderIn page renderer object the text instance outputs
     */
    public TextDocument(ViewerController viewerIn, SketchesRender renderIn) {
        // Registers this document as a viewer listener; close undoes this with removeListener.
        viewer = viewerIn;
        pageRender = renderIn;
        pageLayout = new TextLayout();

        viewer.addListener(this);
        initTools();
    }

    public void setPageModeOn(boolean on) {
        pageModeOn = on;
    }

    public boolean isPageModeOn() {
        return pageModeOn;
    }

    public void setKeepPosition(boolean keep) {
        keepPosition = keep;
    }

    final class PageBuffer { // preloaded lines cache
        public List<LineBuffer> entries = new ArrayList<LineBuffer>();
        public long position = -1; // position of first element
    }

    public final TextLayout getPageLayout() {
        return pageLayout;
    }

    protected void initTools() {
        // Tools are looked up by name elsewhere: resetTool falls back to "Text.PanTool", and
        // toggleSelectTool and isSelectToolActive use "Text.SelTool".
        Tool[] tools = {new TextPanTool(), new AndroidKJViewerTxtSelTool(),};
        toolManager.setTools(tools, 0);
    }

    public void resetTool() {
        if (toolManager != null) {
            // If neither the configured default name nor the pan tool is found, setActiveTool
            // receives null.
            final String sname = viewer.setting.common.txtDefTool;
            Tool t = toolManager.findTool(sname);
            if (t == null) {
                t = toolManager.findTool("Text.PanTool");
            }

            toolManager.setActiveTool(t);
        }
    }

    /**
     * Returns the current view handler attached to this document.
     *
     * @return current menu handler or null.
     */
    public ContextMenu2 getContextMenu() {
        return viewHandler;
    }

    /**
     * Sets the current menu handler object.
     *
     * @param handler menu handler
     */
    @Override
    public void setContextMenu(ContextMenu2 handler) {
        viewHandler = handler;// null is a valid input
    }

    @Override
    public float getProgress() {
        // Reports the page's first offset over the total length; for example offset 250 in a
        // 1000-character text gives 0.25. When closed or with no laid-out position it returns 0.
        if (isOpen()) {
            TextPosition pos = pageLayout.getFirstPosition();

            if (pos != null) {
                return (float) pos.offset / textLoader.getTotalLength();
            }
        }

        return 0.0f;
    }

    /**
     * Moves display position to a relative position within the text file.
     *
     * @param p1 progress between 0 and 1
     * @return true on success
     */
    @Override
    public boolean setProgress(float p1) {
        boolean result = true;

        // An unchanged value is a no-op that returns true.
        if (getProgress() != p1) {
            // The result of seeking to the start is not checked, so this branch always reports
            // true.
            if (p1 == 0) {
                this.seekTo(0);
            } else if (p1 == 1.0f) {
                // Seeks to the end, then steps back a page so the last full page is shown; the
                // value from prevPage replaces the seek result.
                result = this.seekTo(textLoader.getTotalLength());
                result = prevPage();
            } else {
                textLoader.getTotalLength();

                // For example p1 = 0.37 with a total length of 1000 gives offset 370.
                // alignPosition may then adjust it, and when it refuses, nothing moves and false
                // is returned.
                scratchPos.offset = (long) (textLoader.getTotalLength() * p1);

                if (textLoader.alignPosition(scratchPos)) {
                    this.seekTo(scratchPos.offset);
                } else {
                    result = false;
                }
            }
        }

        return result;

    }

    @Override
    public long getTxtPos() {
        // Zero when closed or when the page has no first position.
        long result = 0;

        if (isOpen()) {
            TextPosition pos = pageLayout.getFirstPosition();

            if (pos != null) {
                result = pos.offset;
            }
        }

        return result;
    }

    /**
     * Moves display position to arbitrary position within the text file by
     * offset.
     *
     * @param offset offset to move to
     * @return true on success
     */
    @Override
    public boolean seekTo(long offset) {
        // On success the layout and history are both cleared, so a later prevPage has to lay out
        // backwards. It returns true even if nextPage then lays nothing out.
        boolean result = false;
        scratchPos.offset = offset;

        if (isOpen() && textLoader.gotoPosition(scratchPos)) {
            pageLayout.clearAll();
            positionStack.clear();

            nextPage();
            result = true;
        }

        return result;
    }

    @Override
    public CharSequence getBookId() {
        return textLoader.getContentString();
    }

    @Override
    public CharSequence getFilePath() {
        return textLoader.getContentText();
    }

    /** The source type of an online (KOT) book; 0 for a local file. */
    @Override
    public int getSourceType() {
        if (isOpen() && getBookInfo() instanceof DocumentHandle) {
            com.free.hot.filetype.book.shelf.BookCollectItem item = ((DocumentHandle) getBookInfo()).getCollectItem();
            return item == null ? 0 : item.sourceType;
        }
        return 0;
    }

    /**
     * Checks whether there is any file open by this document handler.
     *
     * @return boolean true if a file is opened
     */
    @Override
    public boolean isOpen() {
        // After releaseFields nulls the loader, this returns false rather than throwing.
        return textLoader == null ? false : textLoader.isOpened();
    }

    @Override
    public boolean close() {
        // Listener removal and tool release run even when nothing is open; afterwards toolManager
        // is null, which isSelectToolActive allows for.
        viewer.removeListener(this);
        pageRender = null;
        toolManager.release();
        toolManager = null;

        boolean result = false;

        // Fields are released only when the document is open; otherwise they stay allocated and
        // false is returned.
        if (isOpen()) {
            // These run before releaseFields because exitScrollMode uses viewer and pageLayout,
            // which releaseFields sets to null.
            this.setAutoScroll(false);
            this.exitScrollMode();
            this.releaseFields();
            result = true;
        }

        return result;
    }

    /**
     * The bookmark list is emptied in place before it is dropped, so a caller still holding the
     * list from getBookmarks will see it empty. The loader is closed before it is nulled.
     */
    private void releaseFields() {
        pageLayout.clearAll();
        pageLayout = null;
        positionStack.clear();
        positionStack = null;
        selectionRange = null;
        if (bookmarks != null) {
            bookmarks.clear();
        }
        bookmarks = null;
        bookmarkCache = null;
        noteStore = null;
        layoutCache = null;
        pageRender = null;
        pageBuffer = null;
        textLoader.close();
        textLoader = null;
        viewer = null;
    }

    /**
     * Returns descriptive format name currently opened.
     *
     * @return format name or null
     */
    @Override
    public CharSequence getFormat() {
        return textLoader.getDocument().getFormatName();
    }

    @Override
    public int getDocType() {
        // Passed as the document type to the sibling-file lookups in openFileByPath and
        // openFileAlt.
        return 1;
    }

    /**
     * Asks FileFormats for the next sibling of the current path and opens it asynchronously;
     * returns false when closed or when there is no sibling.
     */
    public boolean openFileByPath() {
        if (isOpen()) {
            final String curPath = (String) getFilePath();

            final String psPath = FileFormats.findNextSibling(getDocType(), curPath);

            if (psPath != null) {
                return viewer.asyncOpenFile(psPath, 109);
            }
        }

        return false;
    }

    /**
     * Same as openFileByPath, but opens the previous sibling.
     */
    public boolean openFileAlt() {
        if (isOpen()) {
            final String curPath = (String) getFilePath();

            final String npsPath = FileFormats.findPreviousSibling(getDocType(), curPath);
            if (npsPath != null) {
                return viewer.asyncOpenFile(npsPath, 109);
            }

        }

        return false;
    }

    @Override
    public void saveBookmarkCache() {
        // Writes only for text-format books with unsaved changes. needSave is cleared even when no
        // store is available, so a later call writes nothing.
        if (isTextBook() && needSave) {
            final ReaderStore bmgr = viewer.settingDao;
            final String itemId = (String) getBookId();

            final List<Bookmark2> index = bookmarkCache;

            if (bmgr != null) {
                bmgr.replaceBookmarks(itemId, true, index);
            }

            needSave = false;
        }
    }

    @Override
    public void saveBookmarks(boolean flag) {
        // The flag chooses between saving under the network book id and saving under getBookId.
        // Nulling the list afterwards makes the next getBookmarks reload it from the store.
        if (bookmarks != null) {
            if (flag) {
                viewer.settingDao.replaceBookmarksByNetId(KJApplicationInfo.readBookId, bookmarks);
            } else {
                viewer.settingDao.replaceBookmarks((String) getBookId(), false, bookmarks);
            }

            bookmarks = null;
        }
    }

    @Override
    public List<ChapterItem> getChapters() {
        return !isOpen() ? null : textLoader.getDocument().getChapters();
    }

    @Override
    public ChapterItem getCurrentChapter() {
        return !isOpen() ? null : textLoader.getDocument().getCurrentChapter();
    }

    @Override
    public int getChapterIndex() {
        // Returns -1 while closed.
        return !isOpen() ? -1 : textLoader.getDocument().getChapterIndex();
    }

    /**
     * Handles three cases: an active selection tool blocks the move, chapter-based documents open
     * the next chapter file, and other documents jump through the mark list.
     */
    public boolean loadNextChapter() {
        if (!isOpen()) {
            return false;
        }

        boolean isHandled = false;

        if (isSelectToolActive()) {
            return false;
        } else if (isChapterBased()) {
            ChapterItem nextItem = textLoader.getDocument().getNextChapter();

            if (nextItem != null) {
                // The chapter's relative path is combined with the current file path into one
                // archive path string.
                String newPath = new ArchivePath((String) getFilePath(), nextItem.path).toFullString();

                // For CHM, KOT, EPUB and EPUB2 an explicit start position of offset 0 is passed
                // along with the request.
                if (viewer.isChmFormat() || viewer.isFormat("KOT")
                        || viewer.isFormat("EPUB") || viewer.isFormat("EPUB2")) {
                    scratchPos.offset = 0;
                    isHandled = viewer.asyncOpenFile(newPath, scratchPos, 106);
                } else {
                    isHandled = viewer.asyncOpenFile(newPath, 106);
                }
            }
        } else {
            Bookmark2 curBookMark = this.getCurrentMark();
            List<Bookmark2> bmList = this.getMarkList();

            if (bmList != null && curBookMark != null) {
                // Jumps to the first mark, in list order, that lies past the current page; for
                // example, with marks at 0, 500 and 1200 and the page at 600, it jumps to 1200.
                for (Bookmark2 bm : bmList) {
                    if (bm.position > curBookMark.position) {
                        getViewer().jumpToBm(new TextPosition(bm.position));
                        return true;
                    }
                }

            }
        }

        return isHandled;
    }

    /**
     * Delegates fully to loadNextChapter.
     */
    public boolean jumpNext() {
        boolean bj = loadNextChapter();
        return bj;
    }

    /**
     * The caller supplies the command code; isChangeHtmlFile suppresses the explicit offset-0
     * start for CHM and EPUB files.
     */
    public boolean loadPrevChapter(boolean isChangeHtmlFile, int cmd) {
        if (!isOpen()) {
            return false;
        }

        boolean isHandled = false;

        if (isSelectToolActive()) {
            return false;
        } else if (isChapterBased()) {
            ChapterItem prevItem = textLoader.getDocument().getPrevChapter();

            if (prevItem != null) {
                String newPath = new ArchivePath((String) getFilePath(), prevItem.path).toFullString();

                // KOT chapters are opened with a null position.
                if (viewer.isFormat("KOT")) {
                    isHandled = viewer.asyncOpenFile(newPath, null, cmd);
                } else if ((viewer.isChmFormat() || viewer.isFormat("EPUB") || viewer.isFormat("EPUB2")) && !isChangeHtmlFile) {
                    scratchPos.offset = 0;
                    isHandled = viewer.asyncOpenFile(newPath, scratchPos, cmd);
                } else {
                    isHandled = viewer.asyncOpenFile(newPath, cmd);
                }
            }
        } else {
            Bookmark2 curBookMark = this.getCurrentMark();
            List<Bookmark2> bmList = this.getMarkList();

            if (bmList != null && curBookMark != null) {
                Bookmark2 lastBM = null;
                // Tracks the mark before the first one at or past the current position. With marks
                // 0, 500 and 1200, a page at 600 jumps to 500 and a page at exactly 500 jumps to
                // 0; if the first mark is already at or past the page, that first mark is used.
                for (Bookmark2 bm : bmList) {
                    if (bm.position >= curBookMark.position) {
                        getViewer().jumpToBm(new TextPosition((lastBM == null ? bm : lastBM).position));
                        return true;
                    }

                    lastBM = bm;
                }

                // Reached when every mark lies before the page; for example, a page at 1500 with
                // marks up to 1200 jumps to 1200.
                if (lastBM != null && curBookMark != null && lastBM.position < curBookMark.position) {
                    getViewer().jumpToBm(new TextPosition(lastBM.position));
                    return true;
                }

            }
        }

        return isHandled;
    }

    @Override
    public boolean switchFile(String targetPath, TextPosition bm) {
        boolean result = false;

        if (isOpen() && targetPath != null && isChapterBased()) {

            this.selectionRange = null;
            bookmarkCache = null;

            viewer.saveReadPos(false);

            // After the loader finds the target, the layout is re-measured against current
            // settings, history and bookmarks are dropped, the first page is laid out, and
            // listeners are told about the inner-file change.
            if (textLoader.locateText(targetPath, bm.offset)) {
                if (!isScrollMode()) {
                    this.exitScrollMode();
                }

                pageLayout.clearAll();
                positionStack.clear();
                bookmarks = null;
                pageLayout.measure(viewer.setting);
                nextPage();

                viewer.fireChangeInnerFile(null);
                result = true;
            }
        }

        return result;
    }

    /**
     * Same reset sequence as switchFile, but the loader is placed by locateTextStart instead of an
     * offset.
     */
    public boolean openFileStartOrEnd(String targetPath, boolean isPrevious) {
        boolean result = false;
        if (isOpen() && targetPath != null && isChapterBased()) {

            this.selectionRange = null;

            bookmarkCache = null;
            if (textLoader.locateTextStart(targetPath, isPrevious)) {
                if (!isScrollMode()) {
                    this.exitScrollMode();
                }

                pageLayout.clearAll();
                positionStack.clear();
                bookmarks = null;
                pageLayout.measure(viewer.setting);

                // History was just cleared, so prevPage takes its backward-layout branch from the
                // loader's position.
                if (isPrevious) {

                    prevPage();
                } else {
                    nextPage();
                }

                viewer.fireChangeInnerFile(null);
                result = true;
            }
        }


        return result;
    }

    @Override
    public String matchFilePath(String linkID) {
        String result = null;

        if (isOpen() && linkID != null && isChapterBased()) {
            ArchivePath ap = ArchivePath.parse(linkID);

            if (ap.hasPath()) {
                if (ap.path.equalsIgnoreCase((String) getFilePath())) {
                    result = ap.subPath;
                }
            }

        }

        return result;
    }

    @Override
    public boolean isChapterBased() {
        return textLoader.getDocument().hasChapters();
    }

    @Override
    public boolean canZoom() {
        return false;
    }

    @Override
    public Bookmark2 getCurrentMark() {
        Bookmark2 result;

        if (isOpen()) {
            result = pageLayout.toText();
            if (result == null) {
                result = new Bookmark2();
            }
            if (getFormat().equals("KOT")) {
                DocumentHandle dh = (DocumentHandle) getBookInfo();
                int chapterNum = dh.getTotal().getCount();
                if (chapterNum > 0) {
                    result.readPercent = (float) (getChapterIndex() + 1) / chapterNum;
                }

                // For KOT this needs a current chapter to exist.
                result.chapterId = getCurrentChapter().index;
                result.chapterIndex = getChapterIndex();
            } else {
                result.readPercent = (float) result.position / textLoader.getTotalLength();
            }
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public List<Bookmark2> getBookmarks() {
        final List<Bookmark2> result;

        if (isOpen()) {
            if (ListUtil.isEmpty(bookmarks)) {
                if (viewer.isOnlineBook && ListUtil.isNotNull(viewer.settingDao)) {
                    bookmarks = viewer.settingDao.getBookmarksByNetId(KJApplicationInfo.readBookId);
                } else {
                    bookmarks = viewer.settingDao.getBookmarks((String) getBookId(), false);

                }
            }

            result = bookmarks;
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public List<Bookmark2> getMarkList() {
        final List<Bookmark2> result;

        if (isOpen()) {
            final List<Bookmark2> pageIndex = textLoader.getPages();
            if (bookmarkCache == null) {
                if (pageIndex != null) {
                    bookmarkCache = pageIndex;
                } else if (isTextBook()) {
                    bookmarkCache = viewer.settingDao.getBookmarks((String) getBookId(), true);
                }

                needSave = false;
            }

            result = bookmarkCache;
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public List<ChapterItem> getToc() {
        return isOpen() ? textLoader.getLines() : null;
    }

    @Override
    public void setBookmarks(List<Bookmark2> bmList) {
        if (bmList == null) {
            bookmarkCache = new ArrayList<Bookmark2>();
        } else {
            bookmarkCache = bmList;
        }

        needSave = true;
    }

    @Override
    public boolean addBookmark(Bookmark2 bm, boolean skipSimilar) {
        if (!isOpen() || bm == null) {
            return false;
        }

        final List<Bookmark2> bookmarks = getBookmarks();

        if (bookmarks != null) {
            for (Bookmark2 bookmark : bookmarks) {
                if (bookmark.chapterIndex == bm.chapterIndex && bookmark.position == bm.position) {
                    return false;
                }
            }

            bookmarks.add(bm);

            return true;
        }

        return false;
    }

    /**
     * Scrolls to page before current position. Uses position stack which must
     * contain a valid position for this feature to work.
     *
     * @return true when scroll operation succeeded
     */
    @Override
    public boolean prevPage() {
        boolean result;

        // The top entry is popped only after the loader accepts it, so a failed move keeps the
        // history intact.
        if (this.positionStack.size() > 0) {
            TextPosition pos = positionStack.peek();

            if (textLoader.gotoPosition(pos)) {
                positionStack.pop(); // remove buffer
                pageLayout.clearAll();
                if (titleProvider != null) {
                    result = textLoader.layoutPage(this, pageLayout, viewer.setting, titleProvider.getTitle());
                } else {
                    result = textLoader.layoutPage(this, pageLayout, viewer.setting, null);
                }

                viewer.updateInfoArea(false, true);
            } else {
                result = false;
            }
        } else {
            // With no history (after seekTo, switchFile or a resize cleared the stack) the previous
            // page has to be laid out backwards from the current first position.
            TextPosition pos;

            // No history: the start of the current page, or the loader's own new position when the
            // page is empty, is the point to lay out backwards from.
            if (pageLayout.isEmpty()) {
                pos = textLoader.newPosition();
            } else {
                pos = pageLayout.getFirstPosition();
            }

            // A page that already starts at offset zero has nothing before it, so the method
            // returns true without changes.
            if (pos != null && !pageLayout.startsAtZero()) {
                textLoader.gotoPosition(pos);

                TextLayout newLayout = new TextLayout();
                newLayout.copyLimits(pageLayout);

                result = textLoader.layoutAll(this, newLayout, viewer.setting);

                // A backward layout that fails and does not fill the page means there was less
                // than a page of text before; the page is then rebuilt forward from offset 0 so
                // the first page shows full.
                if (!result && !newLayout.isFull()) {
                    pos.offset = 0L;

                    textLoader.gotoPosition(pos);
                    newLayout.clearAll();
                    if (titleProvider != null) {
                        textLoader.layoutPage(this, newLayout, viewer.setting, titleProvider.getTitle());
                    } else {
                        textLoader.layoutPage(this, newLayout, viewer.setting, null);
                    }
                }

                // The old layout is dropped and replaced, and the history stays empty.
                pageLayout.clearAll();
                pageLayout = newLayout;

                viewer.updateInfoArea(false, false);
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean nextPage() {
        Logger.logInfo("TextDocument==nextpage==1=");
        boolean result;
        if (!textLoader.isAtEnd()) {
            Logger.logInfo("TextDocument==nextpage==3=");
            TextLayout newLayout = new TextLayout();
            newLayout.copyLimits(pageLayout);

            // With keepLastLine set, the bottom line of the current page moves into the new layout
            // first, so it repeats at the top of the next page.
            if (viewer.setting.txt.keepLastLine && !pageLayout.isEmpty()) {
                newLayout.appendLine(pageLayout.lines.remove(pageLayout.lines.size() - 1));
            }

            // Taken before clearAll, because this is the value pushed onto the history for
            // prevPage.
            final TextPosition oldPos = pageLayout.getFirstPosition();
            pageLayout.clearAll();

            // A changed copied layout means the loader's read position no longer matches the old
            // page, so it is rewound to the old start before laying out.
            if (newLayout.changed) {
                textLoader.gotoPosition(oldPos);
            }



            if (titleProvider != null) {

                if (textLoader != null) {

                    result = textLoader.layoutPage(this, newLayout, viewer.setting, titleProvider.getTitle());
                } else {
                    result = false;
                }
            } else {

                result = textLoader.layoutPage(this, newLayout, viewer.setting, null);
            }

            if (oldPos != null) {
                // Pushed only after layout, and skipped when the old page had no first position.
                positionStack.push(oldPos);
            }

            pageLayout = newLayout;
            viewer.updateInfoArea(false, false);
        } else {
            Logger.logInfo("TextDocument==nextpage==2=");
            result = false;
        }

        return result;
    }

    @Override
    public void draw(Canvas2 canvas, Rect2 bounds, Rect2 clipRect) {
        Tool t = toolManager.getActiveTool();
        SketchesRender p1 = t == null ? null : t.getSketchesRender();

        if (p1 != null) {
            p1.draw(canvas, this, bounds, clipRect);
        } else {
            if (isOpen()) {
                pageLayout.setRangeSet(textLoader.getDocument().getLinkList());
                pageLayout.setSpans(getAnnotations());
                pageLayout.setBounds(selectionRange);
            }

            p1 = getRender();
            if (p1 != null) {
                p1.draw(canvas, this, bounds, clipRect);
            }

            if (autoTurner != null) {
                // Cleared under the turner's own lock because it is shared with the auto-turn
                // object after each frame.
                synchronized (autoTurner) {
                    autoTurner.running = false;
                }
            }

            if (pendingAnim != null) {
                pendingAnim.run();
            }
        }
    }

    @Override
    public byte charWidth(char ch) {
        byte result;
        TextRender rr = (TextRender) getRender();

        result = rr != null ? rr.getWidth(ch) :
                (byte) viewer.setting.txtTheme.font.size;
        return result;
    }

    /**
     * Retrieved render object used by document.
     *
     * @return SketchesRender instance
     */
    @Override
    public SketchesRender getRender() {
        return pageRender;
    }

    /**
     * Checks whether document uses custom render object (e.g. part of provided
     * tool) or not.
     *
     * @return boolean true or false
     */
    public boolean hasCustomRender() {
        // Uses the same active-tool test as draw.
        Tool t = toolManager.getActiveTool();
        SketchesRender p1 = t == null ? null : t.getSketchesRender();

        return p1 != null;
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
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void onKeyRepeat(int keyCode) {
        // ignore press-hold event for default handler
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    /**
     * Returns an array of integers that contains the current document margin
     * settings.
     *
     * @return integer array containing document margins
     */
    @Override
    public int[] getMarginsArray() {
        // The order is left, top, right, bottom.
        WorkArea w = viewer.setting.workArea;
        return new int[]{w.marginLeft, w.marginTop, w.marginRight, w.marginBottom};
    }

    /**
     * Returns an array of ints that define padding.
     *
     * @return padding array.
     */
    @Override
    public int[] getPaddingArray() {
        DisplayStyle.Padding p = viewer.setting.txtTheme.padding;
        return new int[]{p.left, p.top, p.right, p.bottom};
    }

    @Override
    public void resetMargins() {
        // A freshly constructed WorkArea supplies the default margins, which are copied into the
        // live settings.
        WorkArea d = new WorkArea();
        viewer.setting.workArea.set(d.marginLeft, d.marginTop, d.marginRight, d.marginBottom);
    }

    @Override
    public DisplayStyle getStyle() {
        return viewer.setting.txtTheme;
    }

    /**
     * Disables continuous scrolling and restores last arbitrary position that
     * was saved.
     *
     * @see #enterScrollMode()
     */
    @Override
    public void exitScrollMode() {
        // keepPosition is consumed by this call: it is read up to two times and always reset to
        // false at the end.
        if (!keepPosition) {
            sTurning = false;
        }

        // The cleanup block runs only when the scroll setting reports it is not scrolling.
        if (!this.isScrollMode()) {
            setAutoScroll(false);

            viewer.setting.txt.scroll.stopScrolling();

            if (!keepPosition) {
                trimHistory();
            }

            viewer.fireChangeScrollModeEvent(null);

            // The page-mode change is applied only on the Android viewer and only when sync page
            // mode is enabled.
            if (viewer instanceof AndroidKJViewer && AppSettings.getInstance().isSyncPageMode()) {
                ((AndroidKJViewer) viewer).changePageMode(false);
            }
        }

        keepPosition = false;
    }

    /**
     * Enters continuous scroll mode.
     *
     * @see #exitScrollMode()
     */
    @Override
    public void enterScrollMode() {
        // stopScroll comes first so any running auto turner is stopped before setAutoScroll starts
        // a new one.
        scrollOffset = 0;

        if (viewer instanceof AndroidKJViewer && AppSettings.getInstance().isSyncPageMode()) {
            ((AndroidKJViewer) viewer).changePageMode(true);
        }

        this.stopScroll();
        viewer.refresh(true, null);

        viewer.setting.txt.scroll.startScrolling();

        this.setAutoScroll(true);
        viewer.fireChangeScrollModeEvent(null);
    }

    @Override
    public void stopScroll() {
        // Delegates fully to exitScrollMode.
        this.exitScrollMode();
    }

    @Override
    public boolean isScrollMode() {

        return viewer.setting.txt.scroll.isScrolling();
    }

    /**
     * The existing turner is always stopped and dropped first, so a document holds at most one
     * turner.
     */
    protected void setAutoScroll(boolean value) {
        if (autoTurner != null) {
            autoTurner.stop();
            autoTurner = null;
        }

        if (value) {
            autoTurner = new AutoTurner(this);
            autoTurner.start();
        }
    }

    /**
     * Runs only in scroll mode when the layout holds more than maxLines lines. For example, with
     * maxLines 20 and 23 lines, three lines are removed, and pos keeps the last position read
     * while 21 lines remained; the loader is then moved there.
     */
    protected final void trimHistory() {
        if (this.isScrollMode() && pageLayout.isOverfull()) {
            TextPosition pos = pageLayout.getLastPosition();

            while (pageLayout.lines.size() > pageLayout.maxLines) {
                pos = pageLayout.getLastPosition();
                pageLayout.removeLastLine();
            }

            textLoader.gotoPosition(pos);
        }
    }

    @Override
    public boolean dispatchCommand(int cmd) {
        switch (cmd) {
            case 105:
                openFileAlt();
                break;
            case 106:
                openFileByPath();
                break;

            case 114:
                decreaseTextSize();
                break;
            case 115:
                increaseTextSize();
                break;
            case 131:
                toggleSelectTool();
                break;
            case 116:
                scrollUp();
                break;
            case 117:
                scrollDown();
                break;
            case 108:
                this.toggleFullScreen();
                break;

            case 121:
            case 122:
            case 175:
                return true; // ignore valid commands, they are not applicable

            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean isCommandEnabled(int cmd) {
        boolean result;

        switch (cmd) {
            case 114:
                result = viewer.setting.txt.scroll.isSpeedAdjustable();
                break;
            case 115:
                result = viewer.setting.txt.scroll.isSpeedAdjustable();
                break;

            case 100:
            case 101:
            case 108:
            case 111:
            case 116:
            case 117:
            case 118:
            case 126:
            case 131:
                result = !isSelectToolActive();
                break;

            case 130:
                result = !isSelectToolActive() && isChapterBased();
                break;

            case 104:
            case 105:
            case 106:
                result = true;
                break;

            case 123:
            case 124:
                if (!viewer.isFormat("CHM") && !viewer.isFormat("EPUB")) {
                    result = false;
                } else {
                    result = true;
                }
                break;

            case 121:
            case 122:
                if (!isSelectToolActive()) {
                    final List<Bookmark2> bms = this.getMarkList();

                    result = !isTextBook() || (bms != null && bms.size() > 0);
                } else {
                    result = false;
                }
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Outside auto scroll, or while keepPosition is set, it triggers an animated refresh; in auto
     * scroll it dispatches 114, which lowers the scroll speed.
     */
    public void scrollUp() {
        if (!isSelectToolActive()) {
            ViewerController v = this.getViewer();

            if (!v.setting.txt.scroll.isAutoScroll() || keepPosition) {

                v.aniRefresh(116, null);
            } else {

                this.dispatchCommand(114);
            }
        }
    }

    /**
     * Unlike scrollUp, keepPosition is not checked here; in auto scroll this dispatches 115, which
     * raises the speed.
     */
    public void scrollDown() {
        if (!isSelectToolActive()) {
            ViewerController v = this.getViewer();

            if (!v.setting.txt.scroll.isAutoScroll()) {

                v.aniRefresh(117, null);
            } else {

                this.dispatchCommand(115);
            }
        }

    }

    /**
     * Changes the auto-scroll speed, not the font, and keeps savedSpeed equal to speed. The speed
     * is clamped to 1..font size: at speed 1 it drops to 0 and is reset to 1; with font size 18
     * and speed 30 it becomes 29, then 18.
     */
    public void decreaseTextSize() {
        if (viewer.setting.txt.scroll.isAutoScroll()) {
            viewer.setting.txt.scroll.speed--;
            viewer.setting.txt.scroll.savedSpeed = viewer.setting.txt.scroll.speed;

            if (viewer.setting.txt.scroll.speed > viewer.setting.txtTheme.font.size) {
                viewer.setting.txt.scroll.savedSpeed = viewer.setting.txt.scroll.speed = viewer.setting.txtTheme.font.size;
            }

            if (viewer.setting.txt.scroll.speed < 1) {
                viewer.setting.txt.scroll.savedSpeed = viewer.setting.txt.scroll.speed = 1;
            }
        }
    }

    /**
     * Same clamping as decreaseTextSize, after adding one: with font size 18, a speed of 18
     * becomes 19 and is set back to 18.
     */
    public void increaseTextSize() {
        if (viewer.setting.txt.scroll.isAutoScroll()) {
            viewer.setting.txt.scroll.speed++;
            viewer.setting.txt.scroll.savedSpeed = viewer.setting.txt.scroll.speed;

            if (viewer.setting.txt.scroll.speed > viewer.setting.txtTheme.font.size) {
                viewer.setting.txt.scroll.savedSpeed = viewer.setting.txt.scroll.speed = viewer.setting.txtTheme.font.size;
            }

            if (viewer.setting.txt.scroll.speed < 1) {
                viewer.setting.txt.scroll.savedSpeed = viewer.setting.txt.scroll.speed = 1;
            }
        }
    }

    /**
     * Only activates the selection tool; when it is already active, the call does nothing.
     */
    public void toggleSelectTool() {
        if (!isSelectToolActive()) {
            final Tool active = toolManager.getActiveTool();
            final Tool t = toolManager.findTool("Text.SelTool");

            if (active != t) {
                toolManager.setActiveTool(t);
            }
        }
    }

    /**
     * Block mode wraps the switch. Enabled scrolling or smooth scroll goes full screen and enters
     * scroll mode; otherwise scroll mode is exited and the view redrawn.
     */
    public void toggleFullScreen() {
        if (!isSelectToolActive()) {
            viewer.setBlockMode(true);

            if (viewer.isOpen()) {
                if (viewer.setting.txt.scroll.isScrolling() || viewer.setting.txt.scroll.isSmoothScroll()) {
                    viewer.setFullScreen(true);

                    this.enterScrollMode();
                } else {
                    this.exitScrollMode();
                    viewer.refresh(true, null);
                }
            }

            viewer.setBlockMode(false);
        }
    }


    @Override
    public boolean isEndOfBook() {
        Logger.logInfo("TextDocument==isEof==="+textLoader.isAtEnd());
        return textLoader.isAtEnd();
    }

    @Override
    public boolean isStartOfBook() {
        // With a laid-out page, the start means the current mark is at offset 0; otherwise the
        // loader's own flag decides.
        boolean result;

        if (isOpen() && !pageLayout.isEmpty()) {
            Logger.logInfo("TextDocument==isBof===");
            result = this.getCurrentMark().position == 0L;
        } else {
            result = textLoader.isAtStart();
        }
        return result;
    }

    public long getCurrentPosition() {
        return this.getTxtPos();
    }

    @Override
    public HyperLink hitHyperLink(int x, int y) {
        HyperLink lref = null;

        if (isOpen()) {
            LinkList linkList = textLoader.getDocument().getLinkList();

            if (linkList != null) {
                indexOut[0] = 0;

                final LineBuffer pb = locatePage(x, y, indexOut);

                if (pb != null) {
                    lref = linkList.findByOffset(pb.marks[indexOut[0]]);
                }
            }
        }

        return lref;
    }

    @Override
    public boolean jumpToHyperLink(HyperLink href) {
        boolean result = true;

        if (!isOpen() || href == null || href.isExternal() || href.isEmpty()) {
            return false;
        }

        String linkPath = FileEntry.getParentPath(href.target);

        String linkSubPath;

        // Whatever follows the parent path and one separator character becomes the anchor name.
        // For example, a 12-character target with a 7-character parent gives the 4 characters from
        // index 8; if nothing follows, there is no anchor.
        if (linkPath.length() + 1 < href.target.length()) {
            linkSubPath = href.target.substring(linkPath.length() + 1);
        } else {
            linkSubPath = null;
        }

        linkPath.trim();

        boolean inSameDoc = true;

        // A non-empty parent path is resolved to a document path, and a different document is
        // opened before the anchor is looked up.
        if (linkPath.length() > 0) {
            String ln = textLoader.getDocument().pathForLink(href);

            if (ln == null) { // linked document path not resolved, nothing to do
                return false;
            }

            inSameDoc = ln.equalsIgnoreCase((String) getBookId());

            if (!inSameDoc) {
                if (!viewer.openFile(ln, null, 106)) {
                    return false;
                }
            }
        }

        // Navigation info is saved around the seek only within the same document. The method
        // returns true even when no anchor is found.
        if (linkSubPath != null) {
            LinkList linkList = textLoader.getDocument().getLinkList();
            if (linkList != null) {
                HyperLink dst = linkList.findByName(linkSubPath);

                if (dst != null) {
                    if (inSameDoc) {
                        viewer.saveCurNavigationInfo(false);
                    }

                    seekTo(dst.anchor.offset);

                    if (inSameDoc) {
                        viewer.saveCurNavigationInfo(true);
                    }

                    viewer.refresh(false, null);
                }
            }
        }

        return result;
    }

    /**
     * Locates character under given position (may be imprecise).
     *
     * @param x        x coordinate of the point
     * @param y        y coordinate of the point
     * @param result   result object that will receive resulting position
     *                 (character index)
     * @return LineBuffer instance
     */
    public final LineBuffer locatePage(final int x, final int y, final int[] result) {

        LineBuffer found = null;

        if (isOpen()) {

            int top;

            // layoutLine fills tmpPoint, and each line that misses y moves it down by one line
            // height. In the matching line, each character covers its width plus the line spacing;
            // for example, with widths 10 and spacing 2 from x 0, x = 15 falls in index 1. A point
            // past the last character returns null.
            pageLayout.layoutLine(tmpPoint, pageLayout.lines.size(), viewer.setting);

            // find line that contains y-coord
            TextFormat s = viewer.setting.txtTheme.font;

            for (int i = 0; i < pageLayout.lines.size(); i++) {

                // A line is hit only within the font size from its top, so y in the gap up to the
                // full line height hits no line.
                if (tmpPoint.y > y || y > tmpPoint.y + s.size) {
                    tmpPoint.y += s.getLineHeight();

                    continue;
                }

                top = tmpPoint.x;

                //find character that contains x-coord
                found = pageLayout.lines.get(i);
                // The line records its own index, so callers can tell which page line they got.
                found.lineIndex = i;
                for (result[0] = 0; result[0] < found.count; result[0]++) {

                    if (top <= x && x <= found.widths[result[0]] + top + found.spacing) {
                        break;
                    }

                    top += (int) (found.widths[result[0]] + found.spacing);

                }

                if (result[0] >= found.count) {
                    found = null;
                }

                break;
            }

        }

        return found;

    }

    /**
     * Locates nearest character to given position.
     *
     * @param x        requested x coordinate of the point
     * @param y        requested y coordinate of the point
     * @param result   result object that will receive resulting position
     *                 (character index)
     * @return LineBuffer instance; if null, result object does not contain
     *         useful data
     */

    public final LineBuffer locatePageNearest(final int x, final int y, final int[] result) {
        // Same search as locatePage, but a point past the end of a line snaps to its last
        // character; for example, x beyond three characters gives index 2. Null comes back only
        // for a line with no characters or no line at y.
        LineBuffer found = null;

        if (isOpen()) {

            int top;

            pageLayout.layoutLine(tmpPoint, pageLayout.lines.size(), viewer.setting);

            // find line that contains y-coord
            TextFormat s = viewer.setting.txtTheme.font;

            for (int i = 0; i < pageLayout.lines.size(); i++) {

                if (tmpPoint.y > y || y > tmpPoint.y + s.size) {
                    tmpPoint.y += s.getLineHeight();
                    continue;
                }

                top = tmpPoint.x;

                //find character that contains x-coord (will keep very last if not found)
                found = pageLayout.lines.get(i);

                for (result[0] = 0; result[0] < found.count; result[0]++) {

                    if (top <= x && x <= found.widths[result[0]] + top + found.spacing) {
                        break;
                    }

                    top += (int) (found.widths[result[0]] + found.spacing);

                }

                // cursor points after last character on line
                if (result[0] >= found.count) {
                    // clip index to the last character of the line
                    result[0] = found.count - 1;

                    if (result[0] < 0) {
                        found = null;
                    }
                }

                break;
            }

        }

        return found;


    }

    /**
     * Starting from the hit character, a code below 256 extends the range over neighbours that are
     * below 256 and fail isWordChar. Any other character widens the range by one on each side, so
     * index 5 on a ten-character line covers 4..6. The range is half-open, from marks[start] to
     * marks[end] + 1.
     */
    public LongRange getWordRange(int x, int y) {
        LongRange result = null;

        if (isOpen()) {
            indexOut[0] = 0;

            LineBuffer pb = locatePage(x, y, indexOut);

            if (pb != null && pb.count > 0) {
                int start = indexOut[0];
                int end = indexOut[0];

                if (pb.chars[start] < 256) {

                    for (; start > 0; start--) {
                        char ch = pb.chars[start - 1];

                        if (ch >= 256 || CharClassifier.isWordChar(ch)) {
                            break;
                        }
                    }

                    for (; end < pb.count - 1; end++) {
                        char ch = pb.chars[end + 1];

                        if (ch >= 256 || CharClassifier.isWordChar(ch)) {
                            break;
                        }
                    }
                } else {
                    if (start > 0) {
                        start--;
                    }

                    if (end + 1 < pb.count) {
                        end++;
                    }
                }

                result = new LongRange(pb.marks[start], pb.marks[end] + 1);
            }
        }

        return result;
    }

    @Override
    public CharSpan getSpanAt(int x, int y) {
        if (isOpen()) {
            SpanSet store = this.getAnnotations();

            if (store != null) {
                indexOut[0] = 0;

                LineBuffer found = locatePage(x, y, indexOut);

                if (found != null) {
                    return store.findAt(found.marks[indexOut[0]]);
                }
            }
        }

        return null;
    }

    /**
     * Loaded once from the store per open document, then served from noteStore until release.
     */
    public SpanSet getAnnotations() {

        if (isOpen()) {
            if (noteStore == null && viewer.settingDao != null) {
                noteStore = viewer.settingDao.getAnnotations((String) getBookId());
            }

            return noteStore;
        }

        return null;
    }

    /**
     * The read position is saved before the annotations are written.
     */
    public void saveAnnotations() {
        if (noteStore != null && viewer.settingDao != null) {
            viewer.saveReadPos(true);
            viewer.settingDao.saveAnnotations((String) getBookId(), noteStore);
        }
    }

    /**
     * Returns null when closed or when the loader is already at the end.
     */
    public List<Bookmark2> findAllChapter(char top, char bottom) {
        if (isOpen() && !textLoader.isAtEnd()) {
            return textLoader.findSegments(top, bottom);
        }

        return null;
    }

    @Override
    public boolean isTextBook() {

        return isOpen() && getBookInfo().isTextFormat();
    }

    @Override
    public SearchResult searchFrom(TextPosition startFrom, int relOffset, String query, SearchCancellable cancelable) {
        if (isOpen()) {
            textLoader.gotoPosition(startFrom);

            if (!textLoader.isAtEnd() && relOffset >= 0) {
                return textLoader.searchFrom(relOffset, query, cancelable);
            }
        }

        return SearchResult.NOT_FOUND;
    }

    @Override
    public SearchResult search(TextPosition startFrom, String query, SearchCancellable cancelable) {
        return searchFrom(startFrom, 0, query, cancelable);
    }

    @Override
    public boolean canScroll(int direction) {
        return false;
    }


    @Override
    public void onZoomChanged(float zoomLevel) {

    }

    @Override
    public boolean canFlip() {

        return false;
    }

    @Override
    public com.free.hot.reader.filetype.format.document.BookDocument getBookInfo() {
        return textLoader == null ? null : textLoader.getDocument();
    }

    public LongRange getSelection() {
        return selectionRange;
    }

    @Override
    public void setSelection(LongRange r) {
        // Ignored while no document is open.
        if (isOpen()) {
            selectionRange = r;
        }
    }

    /**
     * The first two index slots are reused to hold the start character's left and top. The
     * rectangle spans from there to the end character's bottom-right, and a negative end index is
     * clamped to 0. The result is null if either character rectangle is missing.
     */
    public final Rect2 getSelectionRect(LongRange src) {
        Rect2 result = null;

        int[] idx = getSelectionIndices(src);

        if (idx != null) {


            Rect2 rc1 = pageLayout.getCharRect(idx[0], idx[1], viewer.setting);

            if (rc1 != null) {


                idx[0] = rc1.left;
                idx[1] = rc1.top;

                Rect2 rc2 = pageLayout.getCharRect(idx[2], idx[3] > 0 ? idx[3] : 0, viewer.setting);

                if (rc2 != null) {
                    result = new Rect2(idx[0], idx[1], rc2.right, rc2.bottom);
                }
            }
        }

        return result;
    }

    /**
     * Returns {startLine, startChar, endLine, endChar}, with the end character inclusive. The
     * range is first clamped to the page: with page offsets 100..199 and selection 50..300, start
     * becomes 100 and end 200.
     */
    private final int[] getSelectionIndices(LongRange selectionRange) {

        int[] result;

        if (!isOpen() || selectionRange == null) {
            return null;
        }

        final TextPosition tsp = pageLayout.getFirstPosition();
        final TextPosition tep = pageLayout.getEndPosition();

        if (tsp != null && tep != null) {
            // clamp start/end offsets
            long start = tsp.offset > selectionRange.start ? tsp.offset : selectionRange.start;
            start = start > tep.offset ? tep.offset : start;

            long end = tep.offset + 1 < selectionRange.end ? tep.offset + 1 : selectionRange.end;
            end = end < tsp.offset ? tsp.offset : end;

            // find start char
            int slidx = 0;
            int schidx = 0;
            int elidx = 0;
            int echidx = 0;
            boolean found = false;

            // The start is the first character whose mark reaches start; for example, selection
            // [120, 130) starts at the character marked 120.
            for (LineBuffer line : pageLayout.lines) {
                // lines up to the line offset and justified lines after it are skipped
                if (!pageLayout.startsAtZero() || (slidx > pageLayout.firstLineThreshold && !line.justified)) {
                    for (schidx = 0; schidx < line.count; schidx++) {
                        if (line.marks[schidx] >= start) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }
                }

                ++slidx;
            }

            // find end char
            found = false;
            for (LineBuffer line : pageLayout.lines) {

                if (!pageLayout.startsAtZero() || (elidx > pageLayout.firstLineThreshold && !line.justified)) {
                    for (echidx = 0; echidx < line.count; echidx++) {
                        // The end is the character before the first mark that reaches the
                        // exclusive end; with end 130 that is the character marked 129.
                        if (line.marks[echidx] >= end) {
                            echidx = echidx > 0 ? echidx - 1 : echidx;
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }
                }

                ++elidx;
            }

            // end might point outside of last line
            if (!found) {
                // When no mark reaches the end, the selection runs to the last character of the
                // last line.
                elidx = pageLayout.lines.size() - 1;
                echidx = pageLayout.getLine(elidx).count;
                echidx = echidx > 0 ? echidx - 1 : echidx;
            }

            result = new int[]{slidx, schidx, elidx, echidx};

            // if start/end points to space, make it point to first/last word
            // character respectively
            if (result[1] == 0) {
                // A start at column 0 moves forward to the first character that is neither a space
                // nor a word character per CharClassifier, searching from the start line onward.
                loop:
                for (int i = result[0]; i < pageLayout.lines.size(); i++) {
                    LineBuffer line = pageLayout.getLine(i);

                    for (int j = 0; j < line.count; j++) {
                        if (!CharClassifier.isSpaceChar(line.chars[j]) &&
                                !CharClassifier.isWordChar(line.chars[j])) {
                            result[0] = i;
                            result[1] = j;
                            break loop;
                        }
                    }
                }
            }

            // An end found at column 0 moves back to the last character of the nearest earlier
            // non-empty line.
            if (result[3] == 0 && found) {
                loop:
                for (int i = result[2] - 1; i >= 0; i--) {
                    LineBuffer line = pageLayout.getLine(i);

                    if (!line.isEmpty()) {
                        result[2] = i;
                        result[3] = line.count - 1;
                        break loop;
                    }
                }
            }

        } else {
            result = null;
        }

        return result;
    }

    public final String getSelectedText() {
        int[] sel = getSelectionIndices(this.selectionRange);

        if (sel == null) {
            return null;
        }

        final StringBuilder result = new StringBuilder();

        for (int i = sel[0]; i <= sel[2]; i++) {
            final LineBuffer line = pageLayout.lines.get(i);

            int first = i == sel[0] ? sel[1] : 0;
            int last = i == sel[2] ? sel[3] + 1 : line.count;

            if (last >= first) {
                result.append(line.chars, first, last - first);
            }
        }

        return result.toString();
    }

    public final boolean isSelectToolActive() {
        // The name compare ignores case; with no tool manager (after close) the result is false.
        boolean result = false;
        ToolManager tm = this.getToolManager();

        if (tm != null) {
            Tool t = tm.getActiveTool();
            result = t != null && "Text.SelTool".equalsIgnoreCase((String) t.getName());
        }

        return result;
    }

    public boolean open(String path, TextPosition bm, String format) {
        // The format picks the source; an opened source is wrapped in a TextStream and the loader
        // starts at the bookmark's offset, or 0 without one. Success means the first laid-out page
        // has lines.
        com.free.hot.reader.filetype.format.document.BookDocument doc = FileFormats.createSource(format);

        if (doc != null) {
            if (doc.open(path)) {
                TextStream ts = new TextStream();
                Logger.logInfo("TextDocument==openFile=111=bm.txtPos=" + (bm == null ? 0 : bm.offset));

                if (ts.open(doc) && textLoader.open(ts, bm == null ? 0 : bm.offset)) {

                    pageLayout.measure(viewer.setting);
                    this.nextPage();
                    viewer.updateInfoArea(false, true);

                    return !pageLayout.isEmpty();
                }
            } else {
                // A source whose open failed is closed here.
                doc.close();
            }
        }

        return false;
    }

    @Override
    public void onChangeWorkAreaSize(DocumentEvent evt) {
        if (isOpen()) {
            final TextPosition oldPos = pageLayout.getFirstPosition();

            pageLayout.measure(viewer.setting);
            positionStack.clear();

            if (oldPos != null) {
                textLoader.gotoPosition(oldPos);
                pageLayout.clearAll();
                nextPage();

                if (viewer.setting.txt.scroll.isLineScroll() || viewer.setting.txt.scroll.isSmoothScroll()) {
                    viewer.setting.txt.scroll.offset = 0;
                }
            }

            this.getViewer().refresh(false, null);
        }

    }

    @Override
    public void onChangeTheme(DocumentEvent evt) {
        this.onChangeWorkAreaSize(null);
    }

    @Override
    public void onChangeRotateMode(DocumentEvent evt) {
        this.onChangeWorkAreaSize(null);
    }

    @Override
    public void onChangeInfo(DocumentEvent evt) {
        if (viewer.setting.isInfoVisible()) {
            cachedInfo = null;

            // For example, an info rectangle with bottom 800 and info height 40 gives a redraw
            // area starting at 760.
            Rect2 r = viewer.setting.getInfoRect(true);
            // Only the strip of the info line at the bottom of the page is redrawn.
            r.top = r.bottom - viewer.setting.getInfoHeight();

            viewer.refresh(false, r);
        }
    }

    /**
     * A null handler makes getTitle return null and lays pages out without a title.
     */
    public void setTitleProvider(TitleProvider handler) {
        this.titleProvider = handler;
    }


}
