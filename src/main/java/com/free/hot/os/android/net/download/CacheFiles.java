package com.free.hot.os.android.net.download;

import android.content.Context;

import com.free.hot.core.filetype.book.index.ChapterIndex;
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

    /** The chapter index of a book, or null when none is stored. */
    public static ChapterIndex loadChapterIndex(String userId, String bookName, String bookId) {
        return ChapterIndex.load(new File(BookDataManager.getKocPath(userId, bookName)));
    }

    /** Whether chapter index (from 0) of a book is on the device: its file, or an entry in the index. */
    public static boolean isCached(Context context, String userId, String bookName, String bookId, int index) {
        if (new File(BookDataManager.getChapterPath(userId, bookName, index)).isFile()) {
            return true;
        }
        ChapterIndex chapters = loadChapterIndex(userId, bookName, bookId);
        return chapters != null && chapters.contains(bookId, index);
    }
}
