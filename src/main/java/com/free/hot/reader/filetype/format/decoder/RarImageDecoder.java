/*
 * Opens a RAR archive with junrar and lists every non-directory entry whose name has a picture
 * extension as a page. A page is read by finding its header again and draining that entry's
 * stream. The Archive handle stays open from open to close, and every page read goes through it.
 */
package com.free.hot.reader.filetype.format.decoder;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.util.Collections;

/**
 * The images of a RAR (or CBR) archive, sorted by entry name, one per page.
 */
public class RarImageDecoder extends ImageDecoder {
    private Archive rar;

    @Override
    public boolean open(String path) {
        // Releases any archive opened before, so one decoder can be reused for another file.
        close();
        try {
            rar = new Archive(new File(path));
        } catch (Exception e) {
            rar = null;
            return false;
        }
        for (FileHeader h : rar.getFileHeaders()) {
            if (!h.isDirectory() && isImageName(h.getFileName())) {
                pages.add(h.getFileName());
            }
        }
        // The sort ignores case: entries "b.jpg" and "A.jpg" become pages A.jpg, b.jpg.
        Collections.sort(pages, String.CASE_INSENSITIVE_ORDER);
        this.path = path;
        // An archive with no pictures is kept open with path set but reports false; close still
        // releases it.
        return !pages.isEmpty();
    }

    @Override
    public void close() {
        if (rar != null) {
            try {
                rar.close();
            } catch (Exception e) {
            }
        }
        rar = null;
        super.close();
    }

    @Override
    public byte[] getPageData(int index) {
        String name = getPageName(index);
        if (name == null || rar == null) {
            return null;
        }
        // Headers are scanned in archive order and compared exactly, so the page name must be the
        // stored entry name.
        for (FileHeader h : rar.getFileHeaders()) {
            if (name.equals(h.getFileName())) {
                try {
                    return readAll(rar.getInputStream(h));
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
