/*
 * Keeps chapter titles per book as a properties file keyed by chapter oid, with one Properties
 * object per book id cached in memory. load reads the file the first time a book is asked for and
 * returns the same object after that. saveTitle edits that cached copy and then rewrites the whole
 * file, and getTitle reads from it. clearTitles drops both the cached copy and the file. Every
 * public method is synchronized on the class, which also guards the shared map and the Properties
 * objects it holds.
 */
package com.zh.base.readermodule.storage;

import com.zh.base.readermodule.ReaderPathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Chapter titles by book and chapter oid, as the chapter permission replies name them; kept in
 * the book's directory (titles.properties) so the reader can show a title offline.
 */
public class ChapterTitleResolver {

    private static final String FILE_NAME = "titles.properties";

    /**
     * Entries are removed only by clearTitles. A book with no file still gets an empty entry, so
     * the disk is checked once per id.
     */
    private static final Map<Long, Properties> memory = new HashMap<>();

    public static synchronized void saveTitle(long bookId, int oid, String title) {
        if (title == null) {
            return;
        }
        // The title goes into the cache before the directory check. With no directory it is not
        // written, but getTitle still returns it for the rest of the process.
        Properties titles = load(bookId);
        titles.setProperty(String.valueOf(oid), title);
        String dir = ReaderPathManager.getBookCacheDir(bookId);
        if (dir == null) {
            return;
        }
        OutputStream out = null;
        try {
            // store writes every cached title of the book and replaces the old file. Keys are
            // decimal oids, so oid 12 is stored under "12".
            out = new FileOutputStream(new File(dir, FILE_NAME));
            titles.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /** The chapter's title, or null when none was saved. */
    public static synchronized String getTitle(long bookId, int oid) {
        return load(bookId).getProperty(String.valueOf(oid));
    }

    public static synchronized void clearTitles(long bookId) {
        memory.remove(bookId);
        String dir = ReaderPathManager.getBookPath(bookId);
        if (dir != null) {
            new File(dir, FILE_NAME).delete();
        }
    }

    private static Properties load(long bookId) {
        Properties titles = memory.get(bookId);
        if (titles != null) {
            return titles;
        }
        titles = new Properties();
        String dir = ReaderPathManager.getBookPath(bookId);
        if (dir != null) {
            File file = new File(dir, FILE_NAME);
            if (file.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    titles.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    close(in);
                }
            }
        }
        memory.put(bookId, titles);
        return titles;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
