/*
 * Opens "archive|entry" paths. open parses the path, calls openArchive, builds the sorted chapter
 * list, picks the named entry or the first one, and loads it with openEntry, which reads the entry
 * whole and passes it to setText. canLoad and loadText then switch to another entry of the same
 * archive without reopening it, and chapterIndex tracks the entry shown. openArchive,
 * listChapters, loadEntry and readEntry are the hooks RarDocument replaces, and close releases the
 * archive and resets every field.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.reader.filetype.format.decoder.ImageDecoder;
import com.free.hot.reader.filetype.text.CharClassifier;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A ZIP archive of text files: its TXT entries, sorted by name, are the chapters; one entry at a
 * time is read into memory as the text. Paths are "archive|entry".
 */
public class ZipDocument extends BookDocument {
    /**
     * The open archive; null after close or when a subclass reads entries another way.
     */
    protected ZipFile zipFile;
    /**
     * The archive's file path without the entry part; canLoad and loadText treat null as nothing
     * being open.
     */
    protected String archivePath;
    protected List<ChapterItem> chapters;
    /**
     * -1 until an entry has loaded.
     */
    protected int chapterIndex = -1;

    public ZipDocument() {
        super();
    }

    @Override
    public CharSequence getFormatName() {
        return "ZIP";
    }

    /** whether an entry is one of the book's text files */
    protected boolean acceptsEntry(String name) {
        // Only TXT and LOG, in any case; a name without an extension is refused.
        String ext = FileEntry.getExtension(name);
        return ext != null && (ext.equalsIgnoreCase("TXT") || ext.equalsIgnoreCase("LOG"));
    }

    /** the chapters in reading order; ZIP sorts the text entries by name */
    protected List<ChapterItem> listChapters() {
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        Enumeration<ZipArchiveEntry> e = zipFile.getEntries();
        while (e.hasMoreElements()) {
            ZipArchiveEntry entry = e.nextElement();
            if (!entry.isDirectory() && acceptsEntry(entry.getName())) {
                list.add(new ChapterItem(FileEntry.getDisplayName(entry.getName()), entry.getName(), (short) 0, true));
            }
        }
        Collections.sort(list);
        return list;
    }

    /** the text bytes of an entry (subclasses may convert markup to text) */
    protected byte[] loadEntry(String name) {
        // This is the hook openEntry calls; readEntry returns the entry's raw bytes.
        return readEntry(name);
    }

    public byte[] readEntry(String name) {
        if (zipFile == null || name == null) {
            return null;
        }
        // The entry is looked up by its exact name, and a missing entry gives null.
        ZipArchiveEntry entry = zipFile.getEntry(name);
        if (entry == null) {
            return null;
        }
        try {
            // Reads the entire entry into memory; an I/O error gives null.
            return ImageDecoder.readAll(zipFile.getInputStream(entry));
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public boolean open(String fullPath) {
        // Closes any previous book first, so nothing from it survives a failed open.
        close();
        ArchivePath ap = ArchivePath.parse(fullPath);
        if (ap == null || ap.path == null) {
            return false;
        }
        if (!openArchive(ap.path)) {
            return false;
        }
        archivePath = ap.path;
        chapters = listChapters();
        // An archive with no text entries is closed again, and open fails.
        if (chapters.isEmpty()) {
            close();
            return false;
        }
        // An absent or unknown entry part falls back to the first chapter. With chapters a.txt and
        // b.txt, "book.zip|b.txt" opens index 1 and "book.zip|x.txt" opens index 0.
        int index = ap.subPath != null ? indexOf(ap.subPath) : 0;
        if (index < 0) {
            index = 0;
        }
        return openEntry(index);
    }

    /** opens the archive file itself */
    protected boolean openArchive(String file) {
        try {
            // Entry names are decoded with CharClassifier.ENCODING.
            zipFile = new ZipFile(file, CharClassifier.ENCODING);
            return true;
        } catch (IOException e) {
            zipFile = null;
            return false;
        }
    }

    protected int indexOf(String entry) {
        if (chapters != null && entry != null) {
            for (int i = 0; i < chapters.size(); i++) {
                // Matches ignore case, and the first match wins.
                if (entry.equalsIgnoreCase(chapters.get(i).path)) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected boolean openEntry(int index) {
        byte[] data = loadEntry(chapters.get(index).path);
        // An empty or unreadable entry counts as failure and leaves chapterIndex unchanged.
        if (data == null || data.length == 0) {
            return false;
        }
        // The text's path is rebuilt as archive|entry, so it can be passed back to open or
        // loadText.
        setText(data, ArchivePath.join(archivePath, chapters.get(index).path));
        // Set only after setText succeeds, so a failed load keeps the old index.
        chapterIndex = index;
        return true;
    }

    /** the entry named by a "archive|entry" path of this archive, or by an entry path */
    protected String entryOf(String text) {
        if (text == null) {
            return null;
        }
        // A path naming another archive gives null, which indexOf turns into -1, and a bare entry
        // name passes through unchanged. With "a.zip" open, "A.ZIP|c.txt" gives "c.txt" and
        // "b.zip|c.txt" gives null.
        ArchivePath ap = ArchivePath.parse(text);
        if (ap.hasSubPath()) {
            return ap.path.equalsIgnoreCase(archivePath) ? ap.subPath : null;
        }
        return text;
    }

    @Override
    public boolean canLoad(String text) {
        return archivePath != null && indexOf(entryOf(text)) >= 0;
    }

    @Override
    public boolean loadText(String text) {
        // Switches only within the open archive; an entry of another archive needs open.
        int i = archivePath == null ? -1 : indexOf(entryOf(text));
        return i >= 0 && openEntry(i);
    }

    @Override
    public boolean close() {
        super.close();
        source = null;
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
        }
        zipFile = null;
        archivePath = null;
        chapters = null;
        chapterIndex = -1;
        return true;
    }

    @Override
    public CharSequence getDisplayText() {
        // Shows the archive's path, not the current entry's.
        return archivePath;
    }

    @Override
    public List<ChapterItem> getChapters() {
        return chapters;
    }

    @Override
    public boolean hasChapters() {
        return chapters != null && !chapters.isEmpty();
    }

    @Override
    public ChapterItem getCurrentChapter() {
        return chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size() ? chapters.get(chapterIndex) : null;
    }

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }
}
