/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/** The reader's colours. */
public final class ColorProfile {

    public final ZLColorOption RegularTextOption = new ZLColorOption("Colors", "RegularText", new ZLColor(0, 0, 0));
    public final ZLColorOption BackgroundOption = new ZLColorOption("Colors", "Background", new ZLColor(255, 255, 255));
}
