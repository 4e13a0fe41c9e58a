package com.free.hot.os.android.ui.page;

import android.app.Activity;
import android.content.Intent;

import com.free.hot.cache.BookUrl;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import org.geometerplus.fbreader.book.Book;

/**
 * Starts the reader screen through the action com.free.hot.OPEN_BOOK. The book's path goes under
 * the extra Intent.ACTION_VIEW, with its id, name, author, cover and the chapter to open at.
 */
public class ReaderLauncher {

    public static final String ACTION_OPEN_BOOK = "com.free.hot.OPEN_BOOK";

    /** Opens an online or shelf book at the chapter the Book carries. */
    public static void launch(Activity activity, Book book, int requestCode) {
        if (activity == null || book == null) {
            return;
        }
        if (book.getId() < 0) { // a local book of the shelf: its file, by the history entry it was stored with
            for (BookUrl url : BookDataManager.getInstance().getHistory().items) {
                if (ReadHistoryData.shelfIdOf(url) == book.getId()) {
                    open(activity, url.fullPath, book.getId(), requestCode);
                    return;
                }
            }
        }
        Intent intent = newIntent(activity, book.getUrl(), book.getId());
        // Books of the book server are read chapter by chapter by ZZReaderApp; files go to the
        // action's own reader, KingReaderApp.
        intent.setClassName(activity, "com.free.hot.novel.newversion.activity.ZZReaderApp");
        intent.putExtra("BOOKNAME", book.getTitle());
        intent.putExtra("AUTHOR", book.getBookAuthor());
        intent.putExtra("BOOK_ICON_URL", book.getBookIconUrl());
        intent.putExtra("CURRBOOK_CHAPTER_INDEX", book.getCurrBookChapterIndex());
        intent.putExtra("CURRBOOK_CHAPTER_OID", book.getCurrBookChapterOid());
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the book file at path; bookId is -1 for a local file with no shelf record. */
    public static void open(Activity activity, String path, long bookId, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(newIntent(activity, path, bookId), requestCode);
    }

    private static Intent newIntent(Activity activity, String path, long bookId) {
        Intent intent = new Intent(ACTION_OPEN_BOOK);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(Intent.ACTION_VIEW, path == null ? "" : path);
        intent.putExtra("BOOKID", bookId);
        return intent;
    }
}
