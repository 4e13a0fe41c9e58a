/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Activity;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/** Library-wide settings; the last one created is {@link #Instance()}. */
public final class ZLAndroidLibrary {

    private static volatile ZLAndroidLibrary ourInstance;

    /** Battery percentage at or below which the screen may turn off while reading. */
    public final ZLIntegerRangeOption BatteryLevelToTurnScreenOffOption =
            new ZLIntegerRangeOption("LookNFeel", "BatteryLevelToTurnScreenOff", 0, 100, 50);

    private final Activity activity;

    public ZLAndroidLibrary(Activity activity) {
        this.activity = activity;
        ourInstance = this;
    }

    public static ZLAndroidLibrary Instance() {
        return ourInstance;
    }

    public Activity getActivity() {
        return activity;
    }
}
