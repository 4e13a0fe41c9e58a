/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.view;

/** Something shown in a {@link ZLViewWidget}. */
public abstract class ZLView {

    /** Page-turn animation kinds. */
    public enum Animation {
        none, curl, slide, shift
    }
}
