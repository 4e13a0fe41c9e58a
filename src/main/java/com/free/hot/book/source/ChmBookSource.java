/*
 * Serves CHM books through the HTTP base class using a ChmSource. Every requested file name is
 * mapped to a normalized CHM path before lookup. Opening without a sub-path lands on the home page
 * or, failing that, the index page.
 */
package com.free.hot.book.source;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;

import java.util.List;

public class ChmBookSource extends HttpBookSource {

    public ChmBookSource() {
        super(new ChmSource());
    }

    @Override
    protected boolean openFirstPage() {
        ChmSource chmSource = (ChmSource) source;
        String pp = chmSource.getHomePath();
        // Falls back to the index path when there is no home path or it cannot be opened.
        return (pp != null && openPath(pp)) ? true : openPath(chmSource.getIndexPath());
    }

    @Override
    public boolean openPath(String filename) {
        if (source.isOpen() && filename != null) {
            String pp = decodePath(filename);
            ChmSource chmSource = (ChmSource) source;
            return chmSource.openPath(pp);
        } else
            return false;
    }

    @Override
    public boolean hasPath(String filename) {
        ChmSource chmSource = (ChmSource) source;
        String pp = decodePath(filename);
        return pp != null && chmSource.hasPath(pp);
    }

    private final String decodePath(String filename) {
        ChmSource chmSource = (ChmSource) source;
        // Converts through the CHM source first and then normalizes, so openPath and hasPath match
        // entries the same way.
        return FileEntry.normalize(chmSource.getChmPath(filename));
    }

    @Override
    public CharSequence getTypeName() {
        return "CHM";
    }

    @Override
    public List<ChapterItem> getToc() {
        // The page list doubles as the table of contents.
        return getPages();
    }

}
