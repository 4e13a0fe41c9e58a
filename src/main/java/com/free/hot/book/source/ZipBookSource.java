/*
 * Reads a ZIP archive as a list of pages: opening indexes every HTML, HTM or XHTML file entry as a
 * chapter in sorted order, and later calls read or stream entries by their archive path. The
 * ZipFile stays open between open and close, and the reading methods use it directly, so they need
 * a successful open first.
 */
package com.free.hot.book.source;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.reader.filetype.text.CharClassifier;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipBookSource extends PageSourceBase {

    protected ZipFile zipFile;

    @Override
    public boolean open(String fileName) {
        // Drops any earlier archive and its chapter list before reopening.
        close();
        boolean found = false;
        try {
            // Entry names are decoded with CharClassifier.ENCODING; an IOException leaves found
            // false and the method returns false.
            zipFile = new ZipFile(fileName, CharClassifier.ENCODING);
            found = zipFile != null;
        } catch (IOException e) {
        }
        if (!found)
            return false;
        else {
            Enumeration<org.apache.commons.compress.archivers.zip.ZipArchiveEntry> e = zipFile.getEntries();
            while (e.hasMoreElements()) {
                ZipArchiveEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    if (name != null)
                        addEntry(name, (short) 1);
                }
            }
            // Records the archive path in the inherited name field, which the HTTP wrapper's
            // getName returns.
            name = fileName;
            List<ChapterItem> pages = getPages();
            if (pages != null)
                Collections.sort(pages);
            return true;
        }

    }

    @Override
    public boolean close() {
        try {
            if (zipFile != null)
                zipFile.close();
        } catch (IOException e) {
        }
        zipFile = null;
        return super.close();
    }

    protected final String resolvePath(String path, String href) {
        String fileName = null;
        if (href != null && href.length() > 0) {
            // With a null or empty base the href is used as is; a null or empty href gives null.
            fileName = (path == null || path.length() <= 0) ? href : FileEntry.join(path, href);
        }
        return fileName;
    }

    /**
     * Loads a whole entry into memory in 32 KiB chunks; a null href, an unknown entry or any read
     * exception gives null.
     */
    public final byte[] readEntry(String href) {
        byte[] buf = null;
        if (href == null)
            return buf;
        ZipArchiveEntry entry = zipFile.getEntry(href);
        if (entry == null)
            return buf;
        try {
            InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] b = new byte[32 * 1024];
            int read;
            while ((read = in.read(b)) != -1)
                data.write(b, 0, read);
            in.close();
            buf = data.toByteArray();
        } catch (Exception e) {
            // a failed read yields no data
            buf = null;
        }
        return buf;
    }

    public final String readEntryText(String href) {
        String data = null;
        byte[] buf = readEntry(href);
        if (buf != null) {
            try {
                // Always decodes as UTF-8, and gives null when the entry is unreadable.
                data = new String(buf, "utf-8");
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        return data;
    }

    protected boolean addEntry(String fileName, short mediaType) {

        // Names ending in a slash are directory-like and are skipped.
        if (fileName == null || fileName.charAt(fileName.length() - 1) == '/')
            return false;

        String ext = FileEntry.getExtension(fileName);
        String title = FileEntry.getDisplayName(fileName);
        // The extension test ignores case, so "CH1.XHTML" becomes a chapter titled by its display
        // name; other files stay reachable only through findResource.
        if (ext != null && (ext.equalsIgnoreCase("HTML") || ext.equalsIgnoreCase("HTM") || ext.equalsIgnoreCase("XHTML"))) {
            if (chapters == null)
                chapters = new ArrayList<ChapterItem>();
            chapters.add(new ChapterItem(title, fileName, mediaType, true));
            return true;
        } else
            return false;

    }

    @Override
    public BookParser.CachedFile findResource(String href) {
        BookParser.CachedFile res = null;
        if (href != null && href != null) {
            ZipArchiveEntry entry = zipFile.getEntry(href);
            if (entry != null)
                res = new BookParser.CachedFile(href, entry.getSize(), entry);
        }
        return res;
    }

    @Override
    public boolean writeResource(BookParser.CachedFile found, OutputStream out) {
        boolean res = false;
        if (found != null && out != null && found.entry != null) {
            try {
                ZipArchiveEntry entry = (ZipArchiveEntry) found.entry;
                InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
                // Wrapping does not change the bytes written, and closing the wrapper in finally
                // also closes the caller's stream.
                out = new DataOutputStream(out);
                byte[] b = new byte[32 * 1024];
                int l;
                while ((l = in.read(b)) != -1) {
                    out.write(b, 0, l);
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // reported as handled even when copying failed with an I/O error
            res = true;
        }
        return res;
    }

}
