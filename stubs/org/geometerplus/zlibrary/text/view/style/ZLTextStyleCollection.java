/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.text.view.style;

/** The text styles; here only the base style. */
public final class ZLTextStyleCollection {

    private static ZLTextStyleCollection ourInstance;

    private final ZLTextBaseStyle baseStyle = new ZLTextBaseStyle("Style", 18);

    public static synchronized ZLTextStyleCollection Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLTextStyleCollection();
        }
        return ourInstance;
    }

    private ZLTextStyleCollection() {
    }

    public ZLTextBaseStyle getBaseStyle() {
        return baseStyle;
    }
}
