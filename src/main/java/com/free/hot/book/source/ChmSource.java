package com.free.hot.book.source;

import java.io.OutputStream;

/**
 * A CHM help file. Not readable here: its LZX-compressed sections need a CHM decoder that no
 * library served here provides, so open reports failure.
 */
public class ChmSource extends PageSourceBase {
    private String homePath;
    private String indexPath;

    @Override
    public boolean open(String fileName) {
        close();
        return false;
    }

    /** the default page the CHM names */
    public String getHomePath() {
        return homePath;
    }

    /** the first page of the CHM's index */
    public String getIndexPath() {
        return indexPath;
    }

    /** an entry path of the CHM for a requested file name ("/" separated, without "::") */
    public String getChmPath(String filename) {
        if (filename == null) {
            return null;
        }
        int i = filename.indexOf("::");
        String p = i >= 0 ? filename.substring(i + 2) : filename;
        return p.startsWith("/") ? p : "/" + p;
    }

    public boolean openPath(String path) {
        return openPage(indexOf(path));
    }

    public boolean hasPath(String path) {
        return indexOf(path) >= 0;
    }

    @Override
    public BookParser.CachedFile findResource(String href) {
        return null;
    }

    @Override
    public boolean writeResource(BookParser.CachedFile found, OutputStream out) {
        return false;
    }
}
