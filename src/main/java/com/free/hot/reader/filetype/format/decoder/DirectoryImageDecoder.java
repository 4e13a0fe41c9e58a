/*
 * Opens a directory as a picture book. open lists the directory's files and keeps those that
 * isImageName accepts, and getPageData reads a page's file whole by name. open records path, so it
 * must succeed before pages can be read, and every open first calls close.
 */
package com.free.hot.reader.filetype.format.decoder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * The images of a directory, by name, one per page.
 */
public class DirectoryImageDecoder extends ImageDecoder {
    @Override
    public boolean open(String path) {
        close();
        File dir = path == null ? null : new File(path);
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        String[] names = dir.list();
        if (names == null) {
            return false;
        }
        // Sorting ignoring case gives a fixed page order, so b.png follows A.png.
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (String n : names) {
            // Entries whose names look like images but are directories are skipped.
            if (isImageName(n) && new File(dir, n).isFile()) {
                pages.add(n);
            }
        }
        this.path = path;
        return !pages.isEmpty();
    }

    @Override
    public byte[] getPageData(int index) {
        String name = getPageName(index);
        if (name == null) {
            return null;
        }
        try {
            return readAll(new FileInputStream(new File(path, name)));
        } catch (Exception e) {
            // Any failure while opening or reading the file gives null, as does an index that
            // getPageName has no name for.
            return null;
        }
    }
}
