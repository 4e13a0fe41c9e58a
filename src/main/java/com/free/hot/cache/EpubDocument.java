/*
 * Adapts an EPUB book shown through the FBReader engine to this viewer's Document contract,
 * mapping viewer settings, commands, positions, bookmarks and chapters onto FBReaderApp calls. The
 * constructor takes the FBReaderApp from the AndroidEpubView, registers as a viewer listener and
 * pushes the current font, colour and battery settings into the reader. After that, openBookFile
 * loads the book on a background thread. Positions are exchanged as one long code that packs
 * paragraph, element and char indexes, and the encode and decode sites must keep the same layout.
 * Bookmarks are cached in a field from settingDao until saveBookmarks writes them back and clears
 * the cache.
 */
package com.free.hot.cache;

import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.tool.AndroidKJViewerDragTool;
import com.free.hot.os.android.model.tool.AndroidKJViewerEpubSelTool;
import com.free.hot.os.android.ui.main.AndroidEpubView;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.WorkArea;
import com.free.hot.reader.cache.tool.SelectionTool;
import com.free.hot.reader.cache.tool.Tool;
import com.free.hot.reader.cache.tool.ToolManager;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.TocNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.ProcessHyperlinkAction;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class EpubDocument extends DocumentEventAdapter implements Document {
    /**
     * The view that owns the FBReaderApp; it is also what getRender returns for drawing, and close
     * sets it to null.
     */
    protected AndroidEpubView epubView;
    protected String filePath;
    /**
     * Non-null from construction until close; isOpen tests only this field, so it is true even
     * before any book has loaded.
     */
    protected FBReaderApp reader;
    protected ToolManager toolManager;
    protected AndroidKJViewer viewer;
    private AndroidKJViewerEpubSelTool selectionTool;
    private ContextMenu2 viewListener;
    /**
     * Lazily filled cache of stored bookmarks; null means it has not been loaded yet or was just
     * saved.
     */
    protected List<Bookmark2> bookmarks; // 书签

    /**
     * Registered under the reader action name "menu", so when FBReader runs that action it becomes
     * viewer command 120.
     */
    public class ViewerCommandAction extends FBAction {
        public ViewerCommandAction(final FBReaderApp application) {
            super(application);
        }

        @Override
        protected void run(final Object... params) {
            EpubDocument.this.viewer.onViewerCmd(120);
        }
    }

    /**
     * Order matters here: reader must be taken from the view before applySettings, which registers
     * actions and writes style options into it.
     */
    public EpubDocument(final ViewerController kjViewer, final SketchesRender document) {
        this.toolManager = new ToolManager(this);
        this.viewer = (AndroidKJViewer) kjViewer;
        this.epubView = (AndroidEpubView) document;
        this.reader = this.epubView.fbReaderApp;
        final Tool[] arrtool = new Tool[]{new SelectionTool(), new AndroidKJViewerDragTool()};
        this.toolManager.setTools(arrtool, 0);
        this.viewer.addListener(this);
        this.viewer.changeViewBkg(this.epubView, true);
        this.applySettings();
        this.selectionTool = new AndroidKJViewerEpubSelTool(this);
    }

    /**
     * Copies viewer settings into FBReader's shared style collection and colour profile, then
     * redisplays the text view.
     */
    private void applySettings() {
        this.reader.addAction("menu", new ViewerCommandAction(this.reader));
        this.reader.addAction("processHyperlink", new ProcessHyperlinkAction(this.reader));
        byte value = this.viewer.setting.infoArea.getBatteryLife();
        this.reader.setBatteryLevel((int) value);
        int currentFontSize1 = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
        // Line spacing in tenths derived from the row gap relative to the font size: rowGap 5 with
        // font size 20 gives (100 + 500/20) / 10 = 12.5, truncated to 12.
        int currentFontSize2 = (int) ((100.0F + (float) (100 * this.viewer.setting.txtTheme.font.rowGap) / (float) currentFontSize1) / 10.0F);
        ZLIntegerRangeOption lineSpace = ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption;
        int currentLineSpace = lineSpace.getValue();
        ZLBooleanOption bold = ZLTextStyleCollection.Instance().getBaseStyle().BoldOption;
        // The old bold value is read before it is overwritten, so the comparison below can tell
        // whether bold actually changed.
        boolean currentBold = bold.getValue();
        bold.setValue(this.viewer.setting.txtTheme.font.bold);
        // Text caches are cleared and repainted only when spacing or bold changed, which avoids a
        // full re-layout when nothing differs.
        if(currentFontSize2 != currentLineSpace || (currentBold != this.viewer.setting.txtTheme.font.bold)){
            lineSpace.setValue(currentFontSize2);
            this.reader.clearTextCaches();
            this.reader.getViewWidget().repaint();
        }
        ZLColor regularTextOption = new ZLColor(this.viewer.setting.txtTheme.font.color);
        this.reader.getColorProfile().RegularTextOption.setValue(regularTextOption);
        this.viewer.changeViewBkg(this.epubView, false);
        this.reader.showBookTextView();
    }

    @Override
    public void setContextMenu(ContextMenu2 contextmenu) {
        this.viewListener = contextmenu;
    }

    @Override
    public void onChangeBatteryInfo(final DocumentEvent documentEvent) {
        // Passes the battery level to the reader, then holds the wake lock only while the level is
        // strictly above the library's turn-screen-off threshold.
        byte batteryLevel = viewer.setting.infoArea.getBatteryLife();
        this.reader.setBatteryLevel((int) batteryLevel);
        int level = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).BatteryLevelToTurnScreenOffOption.getValue();
        this.reader.switchWakeLock(level < batteryLevel);
    }

    /**
     * A QuickAdjustEvent of type 2 applies only the font size, and other quick-adjust types do
     * nothing; any other event, including null, reruns the style steps from applySettings.
     */
    @Override
    public void onChangeTheme(final DocumentEvent documentEvent) {
        if ((documentEvent != null) && (documentEvent instanceof QuickAdjustEvent)) {
            QuickAdjustEvent quickAdjustEvent = (QuickAdjustEvent) documentEvent;
            if (quickAdjustEvent.type == 2) {
                int value = viewer.setting.txtTheme.font.size;
                ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(value);
                this.reader.clearTextCaches();
                this.reader.getViewWidget().repaint();
            }
        } else {
            int currentFontSize1 = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
            int currentFontSize2 = (int) ((100.0F + (float) (100 * this.viewer.setting.txtTheme.font.rowGap) / (float) currentFontSize1) / 10.0F);
            ZLIntegerRangeOption lineSpace = ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption;
            int currentLineSpace = lineSpace.getValue();
            ZLBooleanOption bold = ZLTextStyleCollection.Instance().getBaseStyle().BoldOption;
            boolean currentBold = bold.getValue();
            bold.setValue(this.viewer.setting.txtTheme.font.bold);
            if(currentFontSize2 != currentLineSpace || (currentBold != this.viewer.setting.txtTheme.font.bold)){
                lineSpace.setValue(currentFontSize2);
                this.reader.clearTextCaches();
                this.reader.getViewWidget().repaint();
            }
            ZLColor regularTextOption = new ZLColor(this.viewer.setting.txtTheme.font.color);
            this.reader.getColorProfile().RegularTextOption.setValue(regularTextOption);
            this.viewer.changeViewBkg(this.epubView, false);
            this.reader.showBookTextView();
        }
    }

    @Override
    public void onChangeWorkAreaSize(final DocumentEvent event) {
        // Copies the four work-area margins into the reader options and redisplays; resetMargins
        // relies on an event like this to reach the reader.
        this.reader.LeftMarginOption.setValue(this.viewer.setting.workArea.marginLeft);
        this.reader.RightMarginOption.setValue(this.viewer.setting.workArea.marginRight);
        this.reader.TopMarginOption.setValue(this.viewer.setting.workArea.marginTop);
        this.reader.BottomMarginOption.setValue(this.viewer.setting.workArea.marginBottom);
        this.reader.showBookTextView();
    }

    /**
     * 获取阅读进度（0-1）
     */
    @Override
    public float getProgress() {
        // Fraction of pages passed, from FBReader's Current and Total page counts.
        ZLTextView.PagePosition pagePosition = this.reader.getTextView().pagePosition();
        return (float) pagePosition.Current / (float) pagePosition.Total;
    }

    /**
     * 跳转到指定的进度（0-1）
     */
    @Override
    public boolean setProgress(float newProgress) {
       // Maps the fraction onto a page number by truncation: 0.5 of 200 pages goes to page 100.
       int gotoPage = (int) (this.reader.getTextView().pagePosition().Total * (newProgress));
       this.reader.getTextView().gotoPage(gotoPage);
       this.reader.showBookTextView();
       return true;
    }

    /**
     * 获取部位代码
     * 
     * @return 部位代码
     */
    @Override
    public long getTxtPos() {
        // Packs the start cursor as paragraph * 10^10 + element * 10^6 + char; paragraph 7,
        // element 2, char 9 gives 70002000009. seekTo recovers the parts only while char stays
        // below 1,000,000 and element below 10,000.
        ZLTextWordCursor cursor = this.reader.getTextView().getStartCursor();
        int paragraphIndex = cursor.getParagraphIndex();
        int elementIndex = cursor.getElementIndex();
        int charIndex = cursor.getCharIndex();
        long result = (paragraphIndex * 10000000000L) + (elementIndex * 1000000) + charIndex;
        return result;
    }

    /**
     * 根据部位代码跳转到指定的位置
     */
    @Override
    public boolean seekTo(long newCode) {
        // Inverse of getPositionCode: code 120003000045 splits into paragraph 12, element 3, char
        // 45. The same split is repeated in openBookFile and must stay in step with this one and
        // with getCurrentMark.
        int paragraphIndex = (int) (newCode / 10000000000L);
        int elementIndex = (int) ((newCode % 10000000000L) / 1000000L);
        int charIndex = (int) (newCode % 1000000L);
        this.reader.BookTextView.gotoPosition(paragraphIndex, elementIndex, charIndex);
        this.reader.showBookTextView();
        return true;
    }

    public String getSelectedText2() {
        String result = null;
        // Returns null when no reader or text view exists, rather than reaching into a missing
        // view.
        if (this.reader != null && this.reader.getTextView() != null) {
            result = this.reader.getTextView().getSelectedText();
        }
        return result;
    }

    public void clearSelection2() {
        this.reader.getTextView().clearSelection();
    }

    public int getSelectionStartY2() {
        int result = this.reader.getTextView().getSelectionStartY();
        return result;
    }

    public int getSelectionEndY2() {
        int result = this.reader.getTextView().getSelectionEndY();
        return result;
    }

    /**
     * Simulates a long press at the left margin half way down, a drag to the right margin and a
     * release, so FBReader selects across the middle line.
     */
    public void longPressCenter() {
        FBView textView = this.reader.getTextView();
        if (textView == null) {
            return;
        }
        int y = textView.getContextHeight() / 2;
        int startX = textView.getLeftMargin();
        int endX = textView.getContextWidth() - textView.getRightMargin();
        textView.onFingerLongPress(startX, y);
        textView.onFingerMoveAfterLongPress(endX, y);
        textView.onFingerReleaseAfterLongPress(endX, y);
    }

    /**
     * Returns true as soon as the loading thread starts, before the book is read; a
     * BookReadingException ends the thread with no further action and a blank path returns false.
     */
    public boolean openBookFile(final String filePath, final TextPosition pos) {
        if (!StringUtils.isEmpty(filePath)) {
            this.filePath = filePath;
            Thread newThread = new Thread() {
                @Override
                public void run() {
                    ZLPhysicalFile physicalFile = new ZLPhysicalFile(new File(EpubDocument.this.filePath));
                    try {
                        Book book = new Book(physicalFile);
                        ZLTextFixedPosition position = null;
                        if (pos != null) {
                            // Decodes the stored position with the same layout as
                            // seekTo; with no position given, the book opens at the
                            // reader's default place.
                            int paragraphIndex = (int) (pos.offset / 10000000000L);
                            int elementIndex = (int) ((pos.offset % 10000000000L) / 1000000L);
                            int charIndex = (int) (pos.offset % 1000000L);
                            position = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
                        }
                        EpubDocument.this.reader.openBook(book, position, null);
                    } catch (BookReadingException ex) {
                    }

                }
            };
            newThread.start();
            return true;
        }
        return false;
    }

    @Override
    public boolean switchFile(String filePath, TextPosition readPosition) {
        return false;
    }

    /**
     * 获取显示路径
     */
    @Override
    public CharSequence getFilePath() {
        return this.filePath;
    }

    /**
     * 获取存储路径
     */
    @Override
    public CharSequence getBookId() {
        return this.filePath;
    }

    /**
     * 是否已经开启了文档
     * 
     * @return 若已经开启了文档，返回true；否则，返回false
     */
    @Override
    public boolean isOpen() {
        // Depends only on the reader reference, which close clears.
        return (this.reader != null);
    }

    @Override
    public String matchFilePath(String hyperlink) {
        return null;
    }

    /**
     * 关闭文档
     * 
     * @return 若成功关闭，返回true；否则，返回false
     */
    @Override
    public boolean close() {
        // Shuts down in order: reader window, then tool manager, then listener removal, and
        // finally clears the fields so later isOpen calls return false.
        boolean result = false;
        if (this.isOpen()) {
            // When scroll mode is not active, stopScroll runs here, which also fires a scroll-mode
            // change event on the viewer.
            if (!this.isScrollMode()) {
                this.stopScroll();
            }
            this.reader.closeWindow();
            this.toolManager.release();
            if (this.viewer != null) {
                this.viewer.removeListener(this);
            }
            this.epubView = null;
            this.filePath = null;
            this.reader = null;
            result = true;
        }
        return result;
    }

    /**
     * 获取文档格式
     * 
     * @return 文档格式
     */
    @Override
    public CharSequence getFormat() {
        return "EPUB";
    }

    /**
     * 获取文档类型
     * 
     * @return 文档类型
     */
    @Override
    public int getDocType() {
        // Matches the type number open passes to viewer.createDocument.
        return 4;
    }

    /**
     * 是否可以向左翻页
     * 
     * @return whether it will be success to turn to left page
     */
    public boolean isTurnPageLeftEnabled() {
        return false;
    }

    /**
     * 是否可以向右翻页
     * 
     * @return whether it will be success to turn to right page
     */
    public boolean isTurnPageRightEnabled() {
        return false;
    }

    /**
     * 是否已是末页
     * 
     * @return whether current page is the last page or not
     */
    @Override
    public boolean isEndOfBook() {
        ZLTextView.PagePosition pagePosition = this.reader.getTextView().pagePosition();
        // True only when FBReader's current page equals its total page count.
        return pagePosition.Current == pagePosition.Total;
    }

    /**
     * 是否已是首页
     * 
     * @return whether current page is the first page or not
     */
    @Override
    public boolean isStartOfBook() {
        ZLTextView.PagePosition pagePosition = this.reader.getTextView().pagePosition();
        return pagePosition.Current == 0;
    }

    /**
     * 获取目录
     * 
     * @return 目录树
     */
    @Override
    public List<ChapterItem> getChapters() {
        return buildChapterList();
    }

    /**
     * 获取当前章节
     * 
     * @return 当前章节
     */
    @Override
    public ChapterItem getCurrentChapter() {
        ChapterItem result = null;
        // The chapter path uses the same paragraph-index string as buildChapterList, so
        // gotoNextChapter and gotoPreviousChapter can match it against list entries.
        TOCTree element = this.reader.getCurrentTOCElement();
        if (element != null) {
            result = new ChapterItem();
            result.title = element.getText();
            result.path = Integer.toString(element.getReference().ParagraphIndex);
            result.isInternal = true;
        }
        return result;
    }

    /**
     * 获取默认的屏幕方向
     * 
     * @return 默认的屏幕方向
     */
    public int getDefaultOrientation() {
        return -1;
    }

    /**
     * 是否可用
     * 
     * @return 若可用，返回true
     */
    @Override
    public boolean isChapterBased() {
        return true;
    }

    /**
     * 是否支持高亮
     * 
     * @return 若支持高亮，返回true；否则，返回false
     */
    public boolean supportsHighlight() {
        return false;
    }

    /**
     * 创建书签
     * 
     * @return 书签
     */
    @Override
    public Bookmark2 getCurrentMark() {
        if (this.isOpen()) {
            // The returned bookmark's indexes are repacked into the same long layout that
            // getTxtPos produces, and readPercent is filled from getProgress.
            Bookmark bookmark = this.reader.createBookmark(36, false);
            if (bookmark != null) {
                String text = bookmark.getText();
                int paragraphIndex = bookmark.getParagraphIndex();
                // Uses the same paragraph * 10^10 + element * 10^6 + char layout as
                // getPositionCode, so bookmark codes can be compared with, and passed to,
                // seekTo.
                long positionCode = paragraphIndex * 10000000000L + bookmark.getElementIndex() * 1000000 + bookmark.getCharIndex();
                Bookmark2 item = new Bookmark2(positionCode, text);
                item.readPercent = getProgress();
                return item;
            }
        }
        return null;
    }

    /**
     * 添加书签
     */
    @Override
    public boolean addBookmark(Bookmark2 newBookmark, boolean sync) {
        if (this.isOpen()) {
            // Bookmarks are cached in this.bookmarks through getBookmarks, so a new bookmark is
            // added to that cached list and is persisted only by saveBookmarks.
            List<Bookmark2> bookmarks = getBookmarks();
            if (bookmarks != null) {
                for (Bookmark2 item : bookmarks) {
                    if (item.position == newBookmark.position) return false;
                }
                bookmarks.add(newBookmark);
                return true;
            }
        }
        return false;
    }

    /**
     * 设置书签
     */
    @Override
    public void setBookmarks(List<Bookmark2> bookmarks) {
    }

    /**
     * 获取高亮列表
     * 
     * @return 高亮列表
     */
    public List<Bookmark2> getHighlights() {
        return null;
    }

    /**
     * 获取大纲
     * 
     * @return 大纲
     */
    @Override
    public List<ChapterItem> getToc() {
        return buildChapterList();
    }

    private List<ChapterItem> buildChapterList() {
        List<ChapterItem> chapters = null;
        // Returns null when the navigator reports no entries, otherwise a flat list in the order
        // the navigator yields its trees.
        TOCTree tocTree = this.reader.Model.TOCTree;
        TocNavigator navigator = new TocNavigator(tocTree);
        int paragraphCount = navigator.getParagraphCount();
        if (paragraphCount > 0) {
            chapters = new ArrayList<ChapterItem>();
            for (int i = 0; i < paragraphCount; ++i) {
                TOCTree item = (TOCTree) navigator.getTreeAt(i);
                appendChapter(chapters, item);
            }
        }
        return chapters;
    }

    /**
     * Every node is added whatever its depth; the path is the paragraph index as a decimal
     * string, which chapter navigation later parses back with Integer.parseInt.
     */
    private void appendChapter(List<ChapterItem> chapters, TOCTree tocTree) {
        // Both branches add this node before any children, so the list is a depth-first pre-order
        // walk of the tree.
        List<TOCTree> subtrees = tocTree.subtrees();
        int subtreesSize = subtrees.size();
        if (subtreesSize > 0) {
            ChapterItem chapterItem = new ChapterItem();
            chapterItem.title = tocTree.getText();
            chapterItem.path = Integer.toString(tocTree.getReference().ParagraphIndex);
            chapterItem.isInternal = true;
            chapters.add(chapterItem);
            for (int i = 0; i < subtreesSize; ++i) {
                TOCTree item = (TOCTree) subtrees.get(i);
                appendChapter(chapters, item);
            }
        } else {
            ChapterItem chapterItem = new ChapterItem();
            chapterItem.title = tocTree.getText();
            chapterItem.path = Integer.toString(tocTree.getReference().ParagraphIndex);
            chapterItem.isInternal = true;
            chapters.add(chapterItem);
        }
    }

    /**
     * 是否可编辑
     * 
     * @return 若可编辑，返回true；否则，返回false
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * 暂停
     */
    public void onSuspend() {
    }

    /**
     * 保存书签
     */
    @Override
    public void saveBookmarks(boolean onSuspend) {
        // Writes only when a cached list exists, keyed by the file path; the onSuspend flag does
        // not change what is written.
        if (this.bookmarks != null) {
            CharSequence displayPath = this.getFilePath();
            this.viewer.settingDao.replaceBookmarks((String) displayPath, false, this.bookmarks);
            // Clearing the cache after saving makes the next getBookmarks read the list back from
            // storage.
            this.bookmarks = null;
        }
    }

    /**
     * 加载书签
     */
    @Override
    public List<Bookmark2> getBookmarks() {
        List<Bookmark2> result = null;
        if (this.isOpen()) {
            // Loads from settingDao on first use and keeps that list object, so changes made
            // through addBookmark persist until saveBookmarks.
            if (this.bookmarks == null) {
                CharSequence displayPath = this.getFilePath();
                this.bookmarks = this.viewer.settingDao.getBookmarks((String) displayPath, false);
            }
            result = this.bookmarks;
        }
        return result;
    }

    /**
     * 向前翻页
     */
    @Override
    public boolean prevPage() {
        if (this.isOpen()) {
            // Runs FBReader's named page action with one null parameter; the method returns true
            // whether or not a document is open.
            this.reader.runAction("previousPage", new Object[] { null });
        }
        return true;
    }

    /**
     * 向后翻页
     */
    @Override
    public boolean nextPage() {
        if (this.isOpen()) {
            this.reader.runAction("nextPage", new Object[] { null });
        }
        return true;
    }

    /**
     * 绘制内容
     */
    @Override
    public void draw(final Canvas2 canvas, final Rect2 leftPageRect, final Rect2 rightPageRect) {
        // Delegates to the EPUB view; once close has cleared the view nothing is drawn.
        SketchesRender renderer = this.getRender();
        if (renderer != null) {
            renderer.draw(canvas, this, leftPageRect, rightPageRect);
        }
    }

    /**
     * 获取字符类别
     */
    @Override
    public byte charWidth(char c) {
        byte result = 0;
        return result;
    }

    @Override
    public SketchesRender getRender() {
        return this.epubView;
    }

    /**
     * 获取阅读器
     * 
     * @return 阅读器
     */
    @Override
    public ViewerController getViewer() {
        return this.viewer;
    }

    /**
     * 获取阅读器的工具管理者
     * 
     * @return 工具管理者
     */
    @Override
    public ToolManager getToolManager() {
        return this.toolManager;
    }

    /**
     * 是否支持复制文字
     * 
     * @return 若支持复制文字，返回true
     */
    public boolean canCopyText(int viewMode) {
        return false;
    }

    /**
     * 是否支持搜索
     * 
     * @return 若支持搜索，返回true；否则，返回false
     */
    public boolean canSearch(int viewMode) {
        return false;
    }

    /**
     * 当屏幕旋转后
     */
    public void onOrientationChanged(int newOrientation) {
    }
    
    /**
     * 获取页边空白
     * 
     * @return 页边空白
     */
    @Override
    public int[] getMarginsArray() {
        WorkArea w = this.viewer.setting.workArea;
        // Order is left, top, right, bottom, unlike the reader's separate margin options.
        return new int[]{w.marginLeft, w.marginTop, w.marginRight, w.marginBottom};
    }

    /**
     * 获取设置值
     * 
     * @return 设置值
     */
    @Override
    public int[] getPaddingArray() {
        DisplayStyle.Padding p = this.viewer.setting.txtTheme.padding;
        return new int[]{p.left, p.top, p.right, p.bottom};
    }

    /**
     * 重置设置
     */
    @Override
    public void resetMargins() {
        // A freshly built WorkArea supplies the default margins; this updates only the viewer
        // setting, not the reader options.
        WorkArea d = new WorkArea();
        this.viewer.setting.workArea.set(d.marginLeft, d.marginTop, d.marginRight, d.marginBottom);
    }

    /**
     * 获取滚动效果设置
     * 
     * @return 滚动效果设置
     */
    @Override
    public DisplayStyle getStyle() {
        return this.viewer.setting.txtTheme;
    }

    /**
     * 若未处于滚动状态，则调用禁用滚动效果。
     */
    @Override
    public void exitScrollMode() {
        if (!this.isScrollMode()) {
            this.stopScroll();
        }
    }

    /**
     * 是否正在滚动
     * 
     * @return 若正在滚动，返回true；否则，返回false。
     */
    @Override
    public boolean isScrollMode() {
        // Scroll state lives in the viewer's shared settings, not in this document.
        return this.viewer.setting.txt.scroll.isScrolling();
    }

    /**
     * 禁用滚动效果
     */
    @Override
    public void stopScroll() {
        // setScrollActive is an empty hook here, so only the shared scroll setting is stopped
        // before listeners are notified.
        this.setScrollActive(false);
        this.viewer.setting.txt.scroll.stopScrolling();
        this.viewer.fireChangeScrollModeEvent(null);
    }

    /**
     * 启用滚动效果
     */
    @Override
    public void enterScrollMode() {
        // Unlike stopScroll, this does not change the shared scroll setting; it calls the hook and
        // notifies listeners.
        this.setScrollActive(true);
        this.viewer.fireChangeScrollModeEvent(null);
    }

    protected void setScrollActive(boolean active) {
        
    }

    /**
     * 创建一个EPUB电子书
     */
    public static EpubDocument open(ViewerController viewer, String filePath, TextPosition pos) {
        // Accepts a path whose archive-parsed file extension is EPUB in any case; other or missing
        // extensions return null before any document is created.
        if (!StringUtils.isEmpty(filePath)) {
            ArchivePath archivePath = ArchivePath.parse(filePath);
            String formatName = FileEntry.getExtension(archivePath.path);
            if ((formatName == null) || !formatName.equalsIgnoreCase("EPUB")) return null;
            // The cast relies on the viewer building an EpubDocument for type 4, the same number
            // getDocType returns.
            EpubDocument doc = (EpubDocument) viewer.createDocument(4);
            if (doc.openBookFile(archivePath.path, pos)) {
                return doc;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchCommand(int command) {
        switch (command) {
            case 105:
                // Commands 105 and 106 only evaluate these checks and discard the result, then
                // fall through to return true.
                isTurnPageLeftEnabled();
                break;
            case 106:
                isTurnPageRightEnabled();
                break;
            case 121:
                gotoNextChapter();
                break;
            case 122:
                gotoPreviousChapter();
                break;
            case 131:
                longPressCenter();
                break;
            case 136:
                // 在卷曲与滑动翻页动画之间切换
                if (reader.PageTurningOptions.Animation.getValue().equals(ZLView.Animation.curl)) {
                    reader.PageTurningOptions.Animation.setValue(ZLView.Animation.slide);
                } else {
                    reader.PageTurningOptions.Animation.setValue(ZLView.Animation.curl);
                }
                return false;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean isCommandEnabled(int command) {
        // Commands listed in the first group are always enabled, the second group follows
        // isChapterBased, which is always true here, and all others are disabled.
        boolean result = true;
        
        switch (command) {
            case 100:
            case 104:
            case 105:
            case 106:
            case 116:
            case 117:
            case 170:
            case 171:
                break;
            case 111:
            case 118:
            case 121:
            case 122:
            case 130:
                result = isChapterBased();
                break;
            default:
                result = false;
                break;
        }
        
        return result;
    }
    
    public boolean gotoNextChapter() {
        boolean result = false;
        // Finds the first chapter whose path equals the current TOC element's paragraph index; if
        // none matches, i ends at size and no move happens.
        TOCTree element = this.reader.getCurrentTOCElement();
        if (element != null) {
            String compareCode = Integer.toString(element.getReference().ParagraphIndex);
            List<ChapterItem> chapters = buildChapterList();
            int size = chapters.size();
            int i = 0;
            for (ChapterItem item : chapters) {
                if (compareCode.equalsIgnoreCase(item.path)) {
                    break;
                }
                ++i;
            }
            // Moves only when a following entry exists, to its paragraph start; the method still
            // returns true when the current chapter is last.
            if (i >= 0 && i < size - 1) {
                String code = chapters.get(i + 1).path;
                int idx = Integer.parseInt(code);
                this.reader.BookTextView.gotoPosition(idx, 0, 0);
                this.reader.showBookTextView();
            }
            result = true;
        }
        return result;
    }

    public boolean gotoPreviousChapter() {
        boolean result = false;
        TOCTree element = this.reader.getCurrentTOCElement();
        if (element != null) {
            String compareCode = Integer.toString(element.getReference().ParagraphIndex);
            List<ChapterItem> chapters = buildChapterList();
            int size = chapters.size();
            int i = 0;
            for (ChapterItem item : chapters) {
                if (compareCode.equalsIgnoreCase(item.path)) {
                    break;
                }
                ++i;
            }
            // Requires a match after the first entry, so being on the first chapter leaves the
            // position unchanged while the result is still true.
            if (i > 0 && i < size) {
                String code = chapters.get(i - 1).path;
                int idx = Integer.parseInt(code);
                this.reader.BookTextView.gotoPosition(idx, 0, 0);
                this.reader.showBookTextView();
            }
            result = true;
        }
        return result;
    }
}
