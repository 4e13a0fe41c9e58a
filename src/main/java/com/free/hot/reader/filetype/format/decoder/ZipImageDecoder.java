/*
 * Opens a ZIP archive with Commons Compress, decoding entry names with CharClassifier.ENCODING,
 * and lists the non-directory picture entries as pages. A page is read by looking its entry up by
 * name. The ZipFile stays open from open to close and serves every page read, and any failure
 * while reading gives null instead of an exception.
 */
package com.free.hot.reader.filetype.format.decoder;

import com.free.hot.reader.filetype.text.CharClassifier;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.util.Collections;
import java.util.Enumeration;

/**
 * The images of a ZIP (or CBZ) archive, sorted by entry name, one per page.
 */
public class ZipImageDecoder extends ImageDecoder {
    private ZipFile zip;

    @Override
    public boolean open(String path) {
        // Releases any archive opened before, so the decoder can move to another file.
        close();
        try {
            zip = new ZipFile(path, CharClassifier.ENCODING);
        } catch (Exception e) {
            zip = null;
            return false;
        }
        Enumeration<ZipArchiveEntry> en = zip.getEntries();
        while (en.hasMoreElements()) {
            ZipArchiveEntry e = en.nextElement();
            if (!e.isDirectory() && isImageName(e.getName())) {
                pages.add(e.getName());
            }
        }
        // Page order ignores case, so "b.png" comes after "A.png".
        Collections.sort(pages, String.CASE_INSENSITIVE_ORDER);
        this.path = path;
        return !pages.isEmpty();
    }

    @Override
    public void close() {
        // Errors while closing are ignored, so the fields below are always cleared and the decoder
        // can be opened again.
        if (zip != null) {
            try {
                zip.close();
            } catch (Exception e) {
            }
        }
        zip = null;
        super.close();
    }

    @Override
    public byte[] getPageData(int index) {
        String name = getPageName(index);
        if (name == null || zip == null) {
            return null;
        }
        try {
            ZipArchiveEntry e = zip.getEntry(name);
            // A name no longer found in the archive gives null; readAll closes the entry stream
            // once it is drained.
            return e == null ? null : readAll(zip.getInputStream(e));
        } catch (Exception e) {
            return null;
        }
    }
}
