/*
 * Maps a user id and book name to the cache paths kept by BookDataManager, and answers whether
 * chapters are on the device. A chapter counts as cached when its own file exists or, failing
 * that, when the book's chapter index lists it, so any check may read the index file from disk.
 * loadChapterResult builds on isCached and adds read terms stored in a properties file beside the
 * chapter file. The Context arguments are taken but not read here.
 */
package com.free.hot.os.android.net.download;

import android.content.Context;

import com.free.hot.core.filetype.book.index.ChapterIndex;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import java.io.File;

/**
 * Where the chapters of online books are cached: a folder per user and book under the online
 * folder (BookDataManager.getOnlineDir()), chapter files "book_n.koc" in it, and next to the folder
 * the book's chapter index "book.koc".
 */
public final class CacheFiles {
    private CacheFiles() {
    }

    public static String getBookDir(Context context, String userId, String bookName) {
        return BookDataManager.getBookFolder(userId, bookName);
    }

    public static String getIndexFile(Context context, String userId, String bookName) {
        return BookDataManager.getKocPath(userId, bookName);
    }

    /**
     * The working file a batch download writes a book's chapters to before they go into the book's
     * chapter cache file ("book.koc.tmp", next to it); its folder is made when missing.
     */
    public static String getCachePath(Context context, String userId, String bookName) {
        // Example: an index at dir/book.koc gives dir/book.koc.tmp. The folder is made here as a
        // side effect; a failed mkdirs is not reported, so the failure only shows when the file is
        // written.
        File file = new File(BookDataManager.getKocPath(userId, bookName) + ".tmp");
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return file.getPath();
    }

    /** The chapter index of a book, or null when none is stored. */
    public static ChapterIndex loadChapterIndex(String userId, String bookName, String bookId) {
        // bookId is not used to find the file; it is passed on only to contains and count.
        return ChapterIndex.load(new File(BookDataManager.getKocPath(userId, bookName)));
    }

    /** Whether chapter index (from 0) of a book is on the device: its file, or an entry in the index. */
    public static boolean isCached(Context context, String userId, String bookName, String bookId, int index) {
        // The chapter file is checked first because it needs no parsing; the index is loaded only
        // when that file is missing.
        if (new File(BookDataManager.getChapterPath(userId, bookName, index)).isFile()) {
            return true;
        }
        ChapterIndex chapters = loadChapterIndex(userId, bookName, bookId);
        return chapters != null && chapters.contains(bookId, index);
    }

    /** Whether reading leaves the cached chapters: chapter from is cached and chapter to is not. */
    public static boolean isOutnetChapter(Context context, String userId, String bookName, String bookId, int from,
            int to) {
        // Example: chapter 3 cached and chapter 4 not gives true; both cached, or chapter 3 not
        // cached, gives false.
        return isCached(context, userId, bookName, bookId, from) && !isCached(context, userId, bookName, bookId, to);
    }

    /**
     * Whether chapter index of the book is cached; count gets the cached chapters of the book and
     * those after chapter index.
     */
    public static boolean checkChapterCache(Context context, String userId, String bookId, String bookName, int index,
            int[] count) {
        ChapterIndex chapters = loadChapterIndex(userId, bookName, bookId);
        // count is filled only when it has room for two slots; a shorter or null array is left
        // untouched. With no index both slots are 0, while the return value still counts a loose
        // chapter file.
        if (count != null && count.length >= 2) {
            count[0] = chapters == null ? 0 : chapters.count(bookId, -1);
            count[1] = chapters == null ? 0 : chapters.count(bookId, index);
        }
        return isCached(context, userId, bookName, bookId, index);
    }

    /**
     * The stored result of a cached chapter (its index and, once a charge request gave them, how
     * long it may be read), or null when the chapter is not cached.
     */
    public static BookResult loadChapterResult(Context context, String userId, String bookName, String bookId, int index) {
        if (!isCached(context, userId, bookName, bookId, index)) {
            return null;
        }
        BookResult result = new BookResult();
        result.index = index;
        result.path = Integer.toString(index);
        result.local = true;
        File state = new File(BookDataManager.getChapterPath(userId, bookName, index) + ".state");
        if (state.isFile()) {
            java.util.Properties p = new java.util.Properties();
            java.io.InputStream in = null;
            try {
                in = new java.io.FileInputStream(state);
                p.load(in);
                // A missing key reads as 0. A value that is not a number throws before the expiry
                // date is read, so then neither field is set.
                result.cacheState = Integer.parseInt(p.getProperty("cacheState", "0"));
                result.cacheExpireDate = p.getProperty("cacheExpireDate");
            } catch (Exception e) {
                // an unreadable state file leaves the chapter without read terms
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (java.io.IOException e) {
                    }
                }
            }
        }
        return result;
    }
}
