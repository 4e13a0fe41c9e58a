/*
 * Opens the CHM once with ChmExtractor and indexes every directory entry by its lower-cased name.
 * Entries ending in .htm or .html become the sorted page list, whose first page is the index path.
 * Resource lookups strip any "::" prefix and match case-insensitively against that map, and bytes
 * are extracted only when written. The file name is kept in name because uncompressed entries are
 * read straight from the file.
 */
package com.free.hot.book.source;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;

import org.apache.tika.parser.microsoft.chm.ChmCommons;
import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A CHM help file, read through Apache Tika's CHM extractor: its HTML entries, sorted, are the
 * pages; the other entries are served as their resources. Entry paths start with "/".
 */
public class ChmSource extends PageSourceBase {
    private String homePath;
    private String indexPath;
    private ChmExtractor chm;
    private Map<String, DirectoryListingEntry> entries;

    @Override
    public boolean open(String fileName) {
        // Clears the previous book first, so a failed open leaves the source closed instead of
        // keeping pieces of the old one.
        close();
        // The stream is closed once the extractor is built; later reads go through chm or a new
        // RandomAccessFile.
        try (InputStream in = new FileInputStream(fileName)) {
            chm = new ChmExtractor(in);
        } catch (Exception e) {
            chm = null;
            return false;
        }
        entries = new HashMap<String, DirectoryListingEntry>();
        chapters = new ArrayList<ChapterItem>();
        for (DirectoryListingEntry e : chm.getChmDirList().getDirectoryListingEntryList()) {
            // Lower-cased keys make lookups ignore case; an entry whose lower-cased name repeats
            // replaces the earlier one.
            entries.put(e.getName().toLowerCase(), e);
            String ext = FileEntry.getExtension(e.getName());
            if (ext != null && (ext.equalsIgnoreCase("HTM") || ext.equalsIgnoreCase("HTML"))) {
                chapters.add(new ChapterItem(FileEntry.getDisplayName(e.getName()), e.getName(), (short) 1, true));
            }
        }
        if (chapters.isEmpty()) {
            close();
            return false;
        }
        // Sorting uses ChapterItem's own ordering, so indexPath is the first page in that order,
        // not the first entry of the directory.
        Collections.sort(chapters);
        indexPath = chapters.get(0).path;
        name = fileName;
        // Must come after name is set, because read opens the file by name for the uncompressed
        // #SYSTEM entry.
        homePath = readDefaultTopic();
        return true;
    }

    /** the default topic (code 2) of the "#SYSTEM" records: a 4-byte version, then code, length, data */
    private String readDefaultTopic() {
        byte[] sys = read(entries.get("/#system"));
        // Starts past the 4-byte version and stops when fewer than 4 header bytes remain.
        for (int i = 4; sys != null && i + 4 <= sys.length; ) {
            // Code and length are little-endian 16-bit values: the bytes 02 00 0A 00 give code 2
            // and length 10.
            int code = (sys[i] & 0xff) | (sys[i + 1] & 0xff) << 8;
            int len = (sys[i + 2] & 0xff) | (sys[i + 3] & 0xff) << 8;
            i += 4;
            // A topic of length 1 or less, or one running past the data, is skipped. len - 1 drops
            // the record's last byte.
            if (code == 2 && len > 1 && i + len <= sys.length) {
                // Decoded with the platform default charset; a leading "/" is added so it matches
                // entry paths.
                String topic = new String(sys, i, len - 1).trim();
                return topic.startsWith("/") ? topic : "/" + topic;
            }
            i += len;
        }
        // null when there is no #SYSTEM entry, its read failed, or it has no usable code 2 record.
        return null;
    }

    /** an entry's bytes; the extractor skips the uncompressed system entries ("/#..."), so those are read from the file */
    private byte[] read(DirectoryListingEntry entry) {
        if (entry == null) {
            return null;
        }
        try {
            if (entry.getEntryType() != ChmCommons.EntryType.UNCOMPRESSED) {
                return chm.extractChmEntry(entry);
            }
            try (RandomAccessFile f = new RandomAccessFile(name, "r")) {
                byte[] b = new byte[entry.getLength()];
                // Uncompressed entry offsets are relative to the directory's data offset.
                f.seek(chm.getChmDirList().getDataOffset() + entry.getOffset());
                f.readFully(b);
                return b;
            }
        } catch (Exception e) {
            // Any read or extraction failure gives null, which writeResource and readDefaultTopic
            // treat as no data.
            return null;
        }
    }

    @Override
    public boolean close() {
        chm = null;
        entries = null;
        homePath = null;
        indexPath = null;
        return super.close();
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
        // For example "x.chm::/a/b.htm" gives "/a/b.htm", and "a.htm" gives "/a.htm".
        if (filename == null) {
            return null;
        }
        int i = filename.indexOf("::");
        String p = i >= 0 ? filename.substring(i + 2) : filename;
        return p.startsWith("/") ? p : "/" + p;
    }

    public boolean openPath(String path) {
        // An unknown path gives -1, which openPage rejects, so the current page stays as it was.
        return openPage(indexOf(path));
    }

    public boolean hasPath(String path) {
        return indexOf(path) >= 0;
    }

    @Override
    public BookParser.CachedFile findResource(String href) {
        // Needs an open book. The href is turned into an entry path and lower-cased to match the
        // keys, and the CachedFile keeps the caller's href unchanged.
        DirectoryListingEntry entry = entries == null || href == null ? null : entries.get(getChmPath(href).toLowerCase());
        return entry == null ? null : new BookParser.CachedFile(href, entry.getLength(), entry);
    }

    @Override
    public boolean writeResource(BookParser.CachedFile found, OutputStream out) {
        // Reads the whole entry into memory before writing it.
        byte[] data = found == null ? null : read((DirectoryListingEntry) found.entry);
        if (data == null || out == null) {
            return false;
        }
        try {
            out.write(data);
            // out is closed after a successful write, so the caller cannot write more to it.
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
