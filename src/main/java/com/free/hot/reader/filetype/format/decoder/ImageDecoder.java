/*
 * Holds the page list and open state that every picture source shares. A subclass's open fills
 * pages with file or entry names and sets path, getPageData turns a page index back into encoded
 * bytes, and close empties both. isOpen rests only on path being set, so a source stays open even
 * when open found no pictures and returned false. isImageName and readAll serve the subclasses
 * that list and read archive entries.
 */
package com.free.hot.reader.filetype.format.decoder;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of pictures shown one per page: a single image file, the images of a directory or of
 * an archive. Pages are read as encoded image bytes (JPEG, PNG, ...).
 */
public abstract class ImageDecoder {
    /**
     * Page names in display order; a position in this list is a page number, counted from 0.
     */
    protected final List<String> pages = new ArrayList<String>();
    protected String path;

    public abstract boolean open(String path);

    public void close() {
        pages.clear();
        path = null;
    }

    public boolean isOpen() {
        return path != null;
    }

    public String getPath() {
        return path;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** the name of a page (its file or entry name) */
    public String getPageName(int index) {
        // An out-of-range index gives null instead of throwing, and subclasses rely on that null
        // to reject a bad page.
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public int indexOf(String name) {
        for (int i = 0; i < pages.size(); i++) {
            // Matching ignores case and the first match wins, so two names differing only in case
            // both resolve to the lower index.
            if (pages.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** the encoded image of a page, or null */
    public abstract byte[] getPageData(int index);

    protected static boolean isImageName(String name) {
        // Only the extension counts, compared in lowercase: "PAGE01.JPG" is a picture, a ".webp"
        // file is not.
        String n = name.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".bmp") || n.endsWith(".gif");
    }

    /** all the bytes of a stream, which is closed then */
    public static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[32 * 1024];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
