/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.view;

/** The on-screen area a view is shown in. */
public interface ZLViewWidget {

    /** Asks for a redraw; may be called from any thread. */
    void repaint();

    int getWidth();

    int getHeight();
}
