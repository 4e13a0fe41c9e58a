/*
 * Reads a RAR archive through junrar and fits it into ZipDocument's flow. openArchive,
 * listChapters and readEntry are the hooks that ZipDocument.open and openEntry call, so choosing
 * an entry, tracking chapters and loading text all stay in the base class. Only non-directory
 * entries that acceptsEntry approves become chapters, in ChapterItem's own order. Each read scans
 * the headers for the entry's name and extracts the whole entry into memory.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * a RAR archive of text files read as text, as a ZIP one is: its TXT entries, sorted by name, are
 * the chapters. Paths are "archive|entry".
 */
public class RarDocument extends ZipDocument {
    protected Archive archive;

    public RarDocument() {
        super();
    }

    @Override
    protected boolean openArchive(String file) {
        try {
            // Any exception, such as an unreadable or non-RAR file, clears archive and returns
            // false, so ZipDocument.open stops before listing chapters.
            archive = new Archive(new File(file));
            return true;
        } catch (Exception e) {
            archive = null;
            return false;
        }
    }

    @Override
    protected List<ChapterItem> listChapters() {
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        for (FileHeader h : archive.getFileHeaders()) {
            if (!h.isDirectory() && acceptsEntry(h.getFileName())) {
                list.add(new ChapterItem(FileEntry.getDisplayName(h.getFileName()), h.getFileName(), (short) 0, true));
            }
        }
        Collections.sort(list);
        return list;
    }

    @Override
    public byte[] readEntry(String name) {
        if (archive == null || name == null) {
            return null;
        }
        for (FileHeader h : archive.getFileHeaders()) {
            // Names are compared exactly, unlike ZipDocument.indexOf, which ignores case. The
            // names passed in come from chapters built from these same headers.
            if (name.equals(h.getFileName())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // A failed extraction returns null, which openEntry treats like an empty
                    // entry: the load fails and chapterIndex stays as it was.
                    archive.extractFile(h, out);
                } catch (Exception e) {
                    return null;
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    @Override
    public boolean close() {
        // super.close() also clears the ZIP fields. Errors from closing the archive are ignored,
        // so close always reports true.
        super.close();
        if (archive != null) {
            try {
                archive.close();
            } catch (Exception e) {
            }
        }
        archive = null;
        return true;
    }

    @Override
    public CharSequence getFormatName() {
        return "RAR";
    }
}
