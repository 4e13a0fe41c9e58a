/*
 * Holds each book's catalogue in a static map and in a serialized file, both keyed by book id.
 * getChapters checks memory first, then falls back to reading the file and caches what it reads.
 * saveChapters updates memory before writing the file, so the in-memory list stays current even
 * when the write fails. All three methods are synchronized on the class, so map and file access
 * never interleave.
 */
package com.zh.base.readermodule.storage;

import com.zh.base.module.ChapterInfo;
import com.zh.base.readermodule.ReaderPathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A book's chapter list (its catalogue), kept in memory and in the book's directory
 * (catalogue.dat), so the reader finds chapter files and titles without the network.
 */
public class ChapterCache {

    private static final String FILE_NAME = "catalogue.dat";

    /**
     * Entries are removed only by deleteBook, so every book loaded stays in memory.
     */
    private static final Map<Long, ArrayList<ChapterInfo>> memory = new HashMap<>();

    /** The stored chapter list of the book, or null when none was stored. */
    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<ChapterInfo> getChapters(long bookId) {
        ArrayList<ChapterInfo> chapters = memory.get(bookId);
        if (chapters != null) {
            // Returns the cached list itself, so changes a caller makes to it show up in later
            // calls.
            return chapters;
        }
        // getBookPath does not create the directory, so a lookup for an uncached book leaves no
        // empty folder behind.
        String dir = ReaderPathManager.getBookPath(bookId);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            chapters = (ArrayList<ChapterInfo>) in.readObject();
            memory.put(bookId, chapters);
            return chapters;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Stores the book's chapter list, replacing the one stored before. */
    public static synchronized void saveChapters(long bookId, ArrayList<ChapterInfo> chapters) {
        if (chapters == null) {
            return;
        }
        memory.put(bookId, chapters);
        // getBookCacheDir creates the directory when it is missing.
        String dir = ReaderPathManager.getBookCacheDir(bookId);
        if (dir == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            // Truncates and rewrites the file on every save.
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, FILE_NAME)));
            out.writeObject(chapters);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Forgets the book's chapter list. */
    public static synchronized void deleteBook(long bookId) {
        memory.remove(bookId);
        String dir = ReaderPathManager.getBookPath(bookId);
        if (dir != null) {
            // Only the catalogue file is removed; the book's chapter files and directory stay.
            new File(dir, FILE_NAME).delete();
        }
    }
}
