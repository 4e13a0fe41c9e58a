/*
 * Presents a single file on local storage as a book that is shown through a file URL. Openness is
 * tracked by the current path rather than by the document, and openPath may move to any existing
 * file.
 */
package com.free.hot.book.source;

import com.free.hot.filetype.ByteSource;
import com.free.hot.filetype.FileStorage;

public class HtmFileSource extends AbstractBookSource {

    protected String path;

    public HtmFileSource(ByteSource document) {
        super(document);
    }

    @Override
    public boolean close() {
        // Runs before path is cleared, because the base close checks isOpen, which here depends on
        // path, to decide whether to reset the document.
        super.close();
        path = null;
        return true;
    }

    @Override
    public boolean isOpen() {
        return path != null;
    }

    public String getFormatName() {
        return "HTM";
    }

    @Override
    public CharSequence getTypeName() {
        return getFormatName();
    }

    @Override
    public boolean open(String filename) {
        // Refuses while already open; the document only has to open the file and is reset straight
        // after.
        if (!isOpen() && document.open(filename)) {
            path = filename;
            document.reset();
            return true;
        } else
            return false;
    }

    @Override
    public CharSequence getTitle() {
        return path;
    }

    @Override
    public CharSequence getName() {
        return null;
    }

    @Override
    public boolean openPath(String path) {
        if (hasPath(path)) {
            // Any existing file becomes current; it is not checked to belong to this book.
            this.path = path;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasPath(String path) {
        return path != null && FileStorage.exists(path);
    }

    @Override
    public String getUrl() {
        return "file://" + path;
    }

}
