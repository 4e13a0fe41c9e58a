/*
 * Computes the reader's directories once, lazily, from the app context, then hands out per-book
 * file paths under them. The paths live in public static fields filled by init. The static block
 * runs init, and every path method runs it again, so a class loaded before the context exists
 * still picks up the paths later. getBookCacheDir, and the methods built on it, create a book's
 * directory. getBookPath only reports the directory when it is already there. While no context is
 * available, every path method returns null.
 */
package com.zh.base.readermodule;

import android.content.Context;
import android.text.TextUtils;

import com.zh.base.AppContext;

import java.io.File;

/**
 * Where the reader keeps its files, under the app's files directory:
 * reader/books/&lt;bookId&gt;/ holds a book's chapter zips (&lt;chapterFilename&gt;.zip), their unpacked
 * text (&lt;chapterFilename&gt;.txt) and the placeholder text of chapters not yet readable
 * (&lt;oid&gt;.txt); reader/cache and reader/temp hold files that may be cleared at any time.
 */
public class ReaderPathManager {

    private static final String CHAPTER_SUFFIX = ".txt";
    private static final String ZIP_SUFFIX = ".zip";

    private static final ReaderPathManager instance = new ReaderPathManager();

    /**
     * All four are null until init finds a context, and then all four are set in the same call.
     */
    public static String rootPath;
    public static String booksPath;
    public static String cachePath;
    public static String tempPath;

    static {
        // Leaves the paths null when the context is not set yet; later calls to init retry.
        init();
    }

    private ReaderPathManager() {
    }

    public static ReaderPathManager getInstance() {
        return instance;
    }

    /** Works out the directories from the app context; harmless to call again. */
    public static synchronized void init() {
        // Once set, the paths are never recomputed, so a later context change does not move them.
        if (rootPath != null) {
            return;
        }
        Context context = AppContext.getContext();
        // Returning here leaves all four paths null, and the path methods turn that into a null
        // result.
        if (context == null) {
            return;
        }
        rootPath = new File(context.getFilesDir(), "reader").getAbsolutePath();
        booksPath = rootPath + File.separator + "books";
        cachePath = rootPath + File.separator + "cache";
        tempPath = rootPath + File.separator + "temp";
    }

    public static String getChapterFileSuffix() {
        return CHAPTER_SUFFIX;
    }

    /** The book's directory, made when missing; null before the app context exists. */
    public static String getBookCacheDir(long bookId) {
        init();
        if (booksPath == null) {
            return null;
        }
        File dir = new File(booksPath, String.valueOf(bookId));
        if (!dir.exists()) {
            // Also creates missing parents, including reader/books itself on first use.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The book's directory when the book has cached files, otherwise null. */
    public static String getBookPath(long bookId) {
        init();
        if (booksPath == null) {
            return null;
        }
        File dir = new File(booksPath, String.valueOf(bookId));
        // Unlike getBookCacheDir, this never creates the directory, so it can test whether
        // anything is cached for the book.
        return dir.exists() ? dir.getAbsolutePath() : null;
    }

    /** The text file of a chapter known by its file name. */
    public static String getChapterFilePath(long bookId, String chapterFilename) {
        String dir = getBookCacheDir(bookId);
        // An empty file name would give a bare ".txt" file, so it yields null instead. For
        // example, book 42 with name "c7" gives reader/books/42/c7.txt.
        if (dir == null || TextUtils.isEmpty(chapterFilename)) {
            return null;
        }
        return dir + File.separator + chapterFilename + CHAPTER_SUFFIX;
    }

    /** The text file a chapter's zip is unpacked to. */
    public String buildPath(long bookId, String chapterFilename) {
        // Gives the path whether or not the file exists yet, and creates the book directory as a
        // side effect.
        return getChapterFilePath(bookId, chapterFilename);
    }

    /** The unpacked text of a chapter when it is there, otherwise null. */
    public String getTxtPath(long bookId, String chapterFilename) {
        String path = getChapterFilePath(bookId, chapterFilename);
        // Existence is checked only at the moment of the call.
        return (path != null && new File(path).exists()) ? path : null;
    }

    /** The downloaded zip of a chapter when it is there, otherwise null. */
    public String getZipPath(long bookId, String chapterFilename) {
        String dir = getBookCacheDir(bookId);
        if (dir == null || TextUtils.isEmpty(chapterFilename)) {
            return null;
        }
        File zip = new File(dir, chapterFilename + ZIP_SUFFIX);
        // Like getTxtPath, this creates the book directory even when it then returns null.
        return zip.exists() ? zip.getAbsolutePath() : null;
    }

    /** The text file for a chapter known only by its oid (placeholders, blank chapters). */
    public String getChapterPath(long bookId, int chapterOid) {
        String dir = getBookCacheDir(bookId);
        if (dir == null) {
            return null;
        }
        // For example, oid 15 of book 42 gives reader/books/42/15.txt.
        return dir + File.separator + chapterOid + CHAPTER_SUFFIX;
    }
}
