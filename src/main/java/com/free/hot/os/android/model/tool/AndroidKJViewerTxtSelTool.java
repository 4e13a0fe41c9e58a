/*
 * Drag selection works in three steps. On down, the word under the pointer becomes the fixed
 * anchor. On each move, the selection becomes the span from the earliest start to the latest end
 * of the anchor and the current word. On up, the last position is applied and the anchor is
 * cleared. Everything goes through the tool's document and does nothing unless it is a
 * TextDocument.
 */
package com.free.hot.os.android.model.tool;

import com.free.hot.cache.LongRange;
import com.free.hot.cache.TextDocument;
import com.free.hot.reader.cache.tool.Tool;

/**
 * Selects text of a text document by dragging: the selection runs from the word under the first
 * pointer position to the word under the current one.
 */
public class AndroidKJViewerTxtSelTool extends Tool {
    public static final String NAME = "Text.SelTool";
    private LongRange anchor;

    @Override
    public CharSequence getName() {
        return NAME;
    }

    private TextDocument text() {
        return document instanceof TextDocument ? (TextDocument) document : null;
    }

    @Override
    public boolean onPointDown(int id, int x, int y) {
        TextDocument doc = text();
        if (doc == null) {
            return false;
        }
        // A press that hits no word leaves anchor null, so the moves that follow are ignored until
        // the next press.
        anchor = doc.getWordRange(x, y);
        doc.setSelection(anchor == null ? null : new LongRange(anchor));
        return anchor != null;
    }

    @Override
    public boolean onPointMove(int id, int x, int y) {
        TextDocument doc = text();
        if (doc == null || anchor == null) {
            return false;
        }
        LongRange cur = doc.getWordRange(x, y);
        // Between words, no range is found and the last selection stays, yet the move still counts
        // as handled.
        if (cur != null) {
            // The span always covers the anchor word. For example, with the anchor at 10..15 and
            // the current word at 3..7 it becomes 3..15.
            LongRange sel = new LongRange(Math.min(anchor.start, cur.start), Math.max(anchor.end, cur.end));
            doc.setSelection(sel);
            if (doc.getViewer() != null) {
                doc.getViewer().refresh(false, null);
            }
        }
        return true;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        boolean had = anchor != null;
        // The release point is applied as a last move before the anchor is cleared, so the true
        // result says a drag had been in progress.
        onPointMove(id, x, y);
        anchor = null;
        return had;
    }

    @Override
    public void onDeactive() {
        TextDocument doc = text();
        if (doc != null) {
            // Leaving the tool clears any selection so none is left showing.
            doc.setSelection(null);
        }
        anchor = null;
    }
}
