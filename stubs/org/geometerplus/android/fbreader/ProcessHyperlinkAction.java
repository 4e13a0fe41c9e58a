/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Follows a link inside the book. The first parameter is the target paragraph index (a number
 * or a numeric string); anything else is not a link this stand-in can follow and is ignored.
 */
public class ProcessHyperlinkAction extends FBAction {

    public ProcessHyperlinkAction(FBReaderApp reader) {
        super(reader);
    }

    @Override
    protected void run(Object... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return;
        }
        int paragraph;
        if (params[0] instanceof Number) {
            paragraph = ((Number) params[0]).intValue();
        } else {
            try {
                paragraph = Integer.parseInt(params[0].toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
        }
        if (paragraph < 0 || Reader.Model == null) {
            return;
        }
        Reader.BookTextView.gotoPosition(paragraph, 0, 0);
        Reader.showBookTextView();
    }
}
