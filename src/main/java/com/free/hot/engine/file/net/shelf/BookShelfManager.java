/*
 * A single shared holder for the book being opened online. setBook switches the current book and
 * clears loaded when it changes; fetch asks the legacy API for details, copies the volume count
 * and end state into the book object it was given, and sets loaded on every outcome. Per-book
 * state numbers and viewer callbacks are kept in maps keyed by book id, and isDownloaded combines
 * the current book with the static readPath to check the chapter file on disk. Methods that touch
 * the current book or the maps are synchronized; loaded and the static paths are plain fields.
 */
package com.free.hot.engine.file.net.shelf;

import android.content.Context;

import com.free.hot.cache.ViewerCallback;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.reader.filetype.format.document.DocumentHandle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The online book being opened from the legacy store: which book it is, where its file lies, its
 * details as the legacy API gives them, and its reading state (1 asked to read, 2 the reader waits
 * for its file, 3 left) with the viewer's callback while the reader waits.
 */
public class BookShelfManager {

    /** The file the reader is opening. */
    public static String readPath;
    /** The file (archive|volume) of the book last opened from the shelf. */
    public static String bookPath;

    private static final BookShelfManager instance = new BookShelfManager();

    /** True once the details of the current book have come back (or failed to). */
    public boolean loaded;

    private NBSBookInfo currentBook;
    /**
     * Keyed by book id; a book with a null id is never stored here or in callbacks.
     */
    private final Map<String, Integer> states = new HashMap<String, Integer>();
    private final Map<String, ViewerCallback> callbacks = new HashMap<String, ViewerCallback>();

    private BookShelfManager() {
    }

    public static BookShelfManager getInstance() {
        return instance;
    }

    public synchronized void setBook(NBSBookInfo book) {
        // Books are compared by reference, so passing a different object for the same book still
        // clears loaded.
        if (book != currentBook) {
            loaded = false;
        }
        currentBook = book;
    }

    public synchronized NBSBookInfo getCurrentBook() {
        return currentBook;
    }

    public NBSBookInfo getBookInfo() {
        return getCurrentBook();
    }

    public void setVolumeCount(int count) {
        NBSBookInfo book = getCurrentBook();
        // A count of zero or less, or having no current book, leaves the book unchanged.
        if (book != null && count > 0) {
            book.volumeCount = count;
        }
    }

    /** Asks the legacy API for the book's details and takes its volume count and end state. */
    public void loadBookInfo(Context context, NBSBookInfo book) {
        fetch(context, book, null);
    }

    /** As loadBookInfo, then tells the callback (with the book). */
    public void fetchBookInfo(NBSBookInfo book, ResultCallback callback) {
        fetch(KJApplicationInfo.appContext, book, callback);
    }

    private void fetch(Context context, final NBSBookInfo book, final ResultCallback callback) {
        // When there is no usable book id, context, API or login, no request is made. loaded is
        // set and the callback fails with the error for code 0, so the caller still gets an
        // answer.
        if (book == null || book.id == null || context == null || KJApplicationInfo.nbsApi == null
                || !KJApplicationInfo.nbsApi.isLogin()) {
            loaded = true;
            if (callback != null) {
                callback.onFailed(NBSError.fromErrCode(0));
            }
            return;
        }
        // The details are written into the book passed in, not into currentBook; the two are the
        // same object only when that book was set with setBook.
        KJApplicationInfo.nbsApi.fetchBookDetail(context, book.id, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // A result of another type still counts as finished: loaded is set and the
                // callback gets the book unchanged.
                if (result instanceof NBSBookInfo) {
                    NBSBookInfo detail = (NBSBookInfo) result;
                    book.volumeCount = detail.volumeCount;
                    book.es = detail.es;
                }
                loaded = true;
                if (callback != null) {
                    callback.onFinished(book);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                loaded = true;
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        }, null);
    }

    /**
     * True when the book being opened is this one and the chapter the reader opens ("name.kot|index")
     * is cached on the device, as the book's source gave it (DocumentHandle.chapterFile).
     */
    public boolean isDownloaded(String bookId) {
        NBSBookInfo book = getCurrentBook();
        // False unless the current book has exactly this id and a read path is set.
        if (book == null || book.id == null || !book.id.equals(bookId) || readPath == null) {
            return false;
        }
        String path = readPath.startsWith("file://") ? readPath.substring(7) : readPath;
        ArchivePath archive = ArchivePath.parse(path);
        File file = DocumentHandle.chapterFile(archive.path, archive.subPath);
        // An empty file counts as not downloaded.
        return file.isFile() && file.length() > 0;
    }

    public synchronized void setCallback(NBSBookInfo book, ViewerCallback callback) {
        // Books without an id are ignored.
        if (book == null || book.id == null) {
            return;
        }
        if (callback == null) {
            callbacks.remove(book.id);
        } else {
            callbacks.put(book.id, callback);
        }
    }

    public synchronized void setState(NBSBookInfo book, int state) {
        if (book != null && book.id != null) {
            // A later state for the same id replaces the earlier one.
            states.put(book.id, state);
        }
    }

    /**
     * setReadState and report both only store the state through setState.
     */
    public void setReadState(NBSBookInfo book, int state) {
        setState(book, state);
    }

    /** The reading state of the book as a page reports it. */
    public void report(NBSBookInfo book, int state) {
        setState(book, state);
    }
}
