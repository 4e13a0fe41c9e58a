/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.ui.android.image;

/** Holds the book-image manager; no images are decoded by this stand-in. */
public final class ZLAndroidImageManager {

    private static volatile ZLAndroidImageManager ourInstance;

    public ZLAndroidImageManager() {
        ourInstance = this;
    }

    public static ZLAndroidImageManager Instance() {
        return ourInstance;
    }
}
