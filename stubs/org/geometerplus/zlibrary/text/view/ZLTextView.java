/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.view.ZLView;

/**
 * The reading place in a text and a selection made by a long press. No text is laid out here,
 * so a page is one paragraph: {@link PagePosition#Current} runs from 0 (the start) to
 * {@link PagePosition#Total} (past the last paragraph).
 */
public abstract class ZLTextView extends ZLView {

    /** Page number and page count of the current place. */
    public static final class PagePosition {
        public final int Current;
        public final int Total;

        public PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    private final ZLTextWordCursor startCursor = new ZLTextWordCursor();

    private boolean selecting;
    private boolean hasSelection;
    private int selectionStartY;
    private int selectionEndY;

    /** How many paragraphs the text has; 0 means no text is open. */
    protected abstract int getParagraphCount();

    public ZLTextWordCursor getStartCursor() {
        return startCursor;
    }

    public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        int paragraphCount = getParagraphCount();
        if (paragraphIndex > paragraphCount) {
            startCursor.moveTo(paragraphCount, 0, 0);
        } else {
            startCursor.moveTo(paragraphIndex, elementIndex, charIndex);
        }
    }

    public synchronized PagePosition pagePosition() {
        int paragraphCount = getParagraphCount();
        return new PagePosition(Math.min(startCursor.getParagraphIndex(), paragraphCount), paragraphCount);
    }

    public void gotoPage(int page) {
        // The page number is used directly as a paragraph index clamped to [0, count], whereas
        // FBReaderJ maps pages through laid-out text.
        gotoPosition(Math.max(0, Math.min(page, getParagraphCount())), 0, 0);
    }

    /** Moves one page; false when already at that end. */
    public synchronized boolean turnPage(boolean forward) {
        int current = startCursor.getParagraphIndex();
        int next = forward ? current + 1 : current - 1;
        if (next < 0 || next > getParagraphCount()) {
            return false;
        }
        clearSelection();
        gotoPosition(next, 0, 0);
        return true;
    }

    /** Drops laid-out data after a style change; nothing is cached here. */
    public void clearCaches() {
    }

    public abstract int getContextWidth();

    public abstract int getContextHeight();

    public abstract int getLeftMargin();

    public abstract int getRightMargin();

    public void onFingerLongPress(int x, int y) {
        // x is ignored and only the vertical span is kept, whereas FBReaderJ starts the selection
        // at the word under the press.
        selecting = true;
        hasSelection = true;
        selectionStartY = y;
        selectionEndY = y;
    }

    public void onFingerMoveAfterLongPress(int x, int y) {
        if (selecting) {
            selectionEndY = y;
        }
    }

    public void onFingerReleaseAfterLongPress(int x, int y) {
        if (selecting) {
            selectionEndY = y;
            selecting = false;
        }
    }

    public int getSelectionStartY() {
        return hasSelection ? Math.min(selectionStartY, selectionEndY) : 0;
    }

    public int getSelectionEndY() {
        return hasSelection ? Math.max(selectionStartY, selectionEndY) : 0;
    }

    /** The selected text; null, since no text is laid out here to select from. */
    public String getSelectedText() {
        return null;
    }

    public void clearSelection() {
        selecting = false;
        hasSelection = false;
    }
}
