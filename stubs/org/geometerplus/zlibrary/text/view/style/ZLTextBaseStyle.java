/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/** The text style all others derive from. LineSpaceOption is in tenths of a line (10 = single). */
public final class ZLTextBaseStyle {

    public final ZLIntegerRangeOption FontSizeOption;
    public final ZLIntegerRangeOption LineSpaceOption;
    public final ZLBooleanOption BoldOption;

    ZLTextBaseStyle(String group, int defaultFontSize) {
        FontSizeOption = new ZLIntegerRangeOption(group, "Base:fontSize", 5, 72, defaultFontSize);
        LineSpaceOption = new ZLIntegerRangeOption(group, "Base:lineSpacing", 5, 20, 12);
        BoldOption = new ZLBooleanOption(group, "Base:bold", false);
    }
}
