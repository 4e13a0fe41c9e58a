/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.view.ZLView;

/** How pages are turned. */
public final class PageTurningOptions {

    public final ZLEnumOption<ZLView.Animation> Animation =
            new ZLEnumOption<>("Options", "Animation", ZLView.Animation.slide);
}
