/*
 * Serves EPUB books through the HTTP base class with an EpubSource, and adds a static helper that
 * reads one archive entry without opening a book source.
 */
package com.free.hot.book.source;

import android.net.Uri;

import com.free.hot.filetype.ArchivePath;

public class EpubBookSource extends HttpBookSource {

    public EpubBookSource() {
        super(new EpubSource());
    }

    @Override
    public CharSequence getTypeName() {
        return "EPUB";
    }

    @Override
    public String getUrl() {
        // The slash after the key matches getResource, which strips the key together with its
        // slash, so page paths are looked up without a leading slash.
        return getBaseUrl() + "/" + getKey() + "/" + source.getCurrentPage().path;
    }

    @Override
    public CachedFile getResource(String href) {
        href = Uri.decode(href);
        // strip the leading key segment together with its slash
        int q = href.indexOf('/', 1);
        // For "/123/OEBPS/ch1.html", q is 4 and the lookup key becomes "OEBPS/ch1.html".
        if (q != -1)
            href = href.substring(q + 1);
        return source.findResource(href);
    }

    /**
     * Opens a throwaway EpubSource on the archive part of fileName and returns the bytes of its
     * container entry. Returns null for a null or unparsable name, a failed open, a missing
     * container path, or any thrown Error or Exception.
     */
    public static byte[] readBytes(String fileName) {
        byte[] data = null;
        if (fileName != null) {
            try {
                ArchivePath book = ArchivePath.parse(fileName);
                if (book != null && book.path != null) {
                    EpubSource epubSource = new EpubSource();
                    if (epubSource.open(book.path) && epubSource.containerPath != null)
                        data = epubSource.readEntry(epubSource.containerPath);
                    epubSource.close();
                }
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
