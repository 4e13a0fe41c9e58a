/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/** The book text view: its size is the widget's, its margins are the reader's options. */
public final class FBView extends ZLTextView {

    private final FBReaderApp reader;

    FBView(FBReaderApp reader) {
        this.reader = reader;
    }

    /** One past the paragraph of the last table-of-contents entry; at least 1 while a book is open. */
    @Override
    protected int getParagraphCount() {
        // Unlike FBReaderJ, which counts the paragraphs of the book's text model, this derives the
        // count from table-of-contents references, so text past the last entry's paragraph is not
        // counted.
        BookModel model = reader.Model;
        if (model == null) {
            return 0;
        }
        int count = 1;
        for (int i = 1; i < model.TOCTree.getSize(); i++) {
            TOCTree entry = model.TOCTree.getTreeByParagraphNumber(i);
            if (entry.getReference() != null) {
                count = Math.max(count, entry.getReference().ParagraphIndex + 1);
            }
        }
        return count;
    }

    @Override
    public int getContextWidth() {
        ZLViewWidget widget = reader.getViewWidget();
        return widget == null ? 0 : widget.getWidth();
    }

    @Override
    public int getContextHeight() {
        ZLViewWidget widget = reader.getViewWidget();
        return widget == null ? 0 : widget.getHeight();
    }

    @Override
    public int getLeftMargin() {
        return reader.LeftMarginOption.getValue();
    }

    @Override
    public int getRightMargin() {
        return reader.RightMarginOption.getValue();
    }
}
