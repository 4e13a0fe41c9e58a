/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader: the open book's model, the text view with the reading place, the options and the
 * named actions ("nextPage" and "previousPage" are built in).
 */
public final class FBReaderApp {

    public final ZLIntegerRangeOption LeftMarginOption = new ZLIntegerRangeOption("Options", "LeftMargin", 0, 100, 12);
    public final ZLIntegerRangeOption RightMarginOption = new ZLIntegerRangeOption("Options", "RightMargin", 0, 100, 12);
    public final ZLIntegerRangeOption TopMarginOption = new ZLIntegerRangeOption("Options", "TopMargin", 0, 100, 0);
    public final ZLIntegerRangeOption BottomMarginOption = new ZLIntegerRangeOption("Options", "BottomMargin", 0, 100, 4);
    public final PageTurningOptions PageTurningOptions = new PageTurningOptions();

    public final FBView BookTextView;
    /** The open book, or null. */
    public volatile BookModel Model;

    private final ZLAndroidWidget widget;
    private final ColorProfile colorProfile = new ColorProfile();
    private final Map<String, FBAction> actions = new HashMap<>();
    private volatile int batteryLevel = 100;

    public FBReaderApp(ZLAndroidWidget widget) {
        this.widget = widget;
        BookTextView = new FBView(this);
        addAction("nextPage", new TurnPageAction(this, true));
        addAction("previousPage", new TurnPageAction(this, false));
    }

    public void addAction(String actionId, FBAction action) {
        synchronized (actions) {
            actions.put(actionId, action);
        }
    }

    /** Runs the named action if there is one and it is enabled. */
    public void runAction(String actionId, Object... params) {
        FBAction action;
        synchronized (actions) {
            action = actions.get(actionId);
        }
        if (action != null) {
            action.checkAndRun(params);
        }
    }

    public ZLViewWidget getViewWidget() {
        return widget;
    }

    public FBView getTextView() {
        return BookTextView;
    }

    public ColorProfile getColorProfile() {
        return colorProfile;
    }

    public void setBatteryLevel(int percent) {
        batteryLevel = percent;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /** Keeps the screen on while reading when on is true. */
    public void switchWakeLock(final boolean on) {
        if (widget != null) {
            widget.post(new Runnable() {
                @Override
                public void run() {
                    widget.setKeepScreenOn(on);
                }
            });
        }
    }

    public void clearTextCaches() {
        BookTextView.clearCaches();
    }

    /** Shows the book text and asks for a redraw. */
    public void showBookTextView() {
        if (widget != null) {
            widget.repaint();
        }
    }

    /**
     * Makes book the open one, at position (or the start when null), then runs postAction.
     * The table of contents starts empty.
     */
    public void openBook(Book book, ZLTextFixedPosition position, Runnable postAction) {
        // FBReaderJ parses the book through its format plugin on a background thread and fills the
        // text model and table of contents. This stub only wraps the book in a model with an empty
        // table of contents and runs postAction at once on the calling thread.
        BookModel model = new BookModel(book);
        Model = model;
        BookTextView.clearSelection();
        if (position != null) {
            BookTextView.gotoPosition(position.ParagraphIndex, position.ElementIndex, position.CharIndex);
        } else {
            BookTextView.gotoPosition(0, 0, 0);
        }
        showBookTextView();
        if (postAction != null) {
            postAction.run();
        }
    }

    /** Closes the open book. */
    public void closeWindow() {
        switchWakeLock(false);
        Model = null;
        BookTextView.clearSelection();
    }

    /** The last table-of-contents entry that starts at or before the reading place, or null. */
    public TOCTree getCurrentTOCElement() {
        BookModel model = Model;
        if (model == null) {
            return null;
        }
        int paragraph = BookTextView.getStartCursor().getParagraphIndex();
        TOCTree current = null;
        for (int i = 1; i < model.TOCTree.getSize(); i++) {
            TOCTree entry = model.TOCTree.getTreeByParagraphNumber(i);
            TOCTree.Reference ref = entry.getReference();
            if (ref == null) {
                continue;
            }
            if (ref.ParagraphIndex > paragraph) {
                break;
            }
            current = entry;
        }
        return current;
    }

    /**
     * A bookmark at the reading place, named by the current chapter (or the book title when
     * there is none), cut to maxLength characters; null when no book is open.
     */
    public Bookmark createBookmark(int maxLength, boolean visible) {
        // Here visible is ignored and the text is the chapter or book title. FBReaderJ takes the
        // bookmark text from the words at the cursor, limited by maxLength.
        BookModel model = Model;
        if (model == null) {
            return null;
        }
        TOCTree chapter = getCurrentTOCElement();
        String text = chapter != null && chapter.getText() != null ? chapter.getText()
                : model.Book != null ? model.Book.getTitle() : null;
        if (text == null) {
            text = "";
        }
        if (maxLength > 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        ZLTextWordCursor cursor = BookTextView.getStartCursor();
        return new Bookmark(text, cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex());
    }

    private static final class TurnPageAction extends FBAction {
        private final boolean forward;

        TurnPageAction(FBReaderApp reader, boolean forward) {
            super(reader);
            this.forward = forward;
        }

        @Override
        protected void run(Object... params) {
            if (Reader.BookTextView.turnPage(forward)) {
                Reader.showBookTextView();
            }
        }
    }
}
