/*
 * Process-wide singleton that makes sure one chapter of the chosen book is in the chapter cache.
 * setItem chooses the book. load first checks the cache; on a miss it starts a one-chapter
 * ChapterDownloader and checks the cache again when the download finishes. The status reported
 * therefore reflects the file on disk, not the downloader's answer.
 */
package com.free.hot.os.android.util;

import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.charge.BookBuyInfo;
import com.free.hot.os.android.net.charge.ChapterDownloader;
import com.free.hot.os.android.net.download.CacheFiles;

/**
 * Gets a volume (chapter) of the online book being opened onto the device. The callback gets the
 * chapter as a BookResult whose status is 2 once its file is in the chapter cache, 4 when the
 * server gave nothing usable; a failed request goes to onFailed.
 */
public class VolumeCache {
    private static final VolumeCache instance = new VolumeCache();

    /**
     * Guarded by this object's lock. load copies it once, so a setItem during a download does not
     * change which book is checked.
     */
    private BookCollectItem item;

    private VolumeCache() {
    }

    public static VolumeCache getInstance() {
        return instance;
    }

    public synchronized void setItem(BookCollectItem item) {
        this.item = item;
    }

    public void load(final int index, final ResultCallback callback) {
        final BookCollectItem book;
        synchronized (this) {
            book = item;
        }
        // With no book chosen or no nbsApi, load fails at once with error code 0 and never looks
        // at the cache.
        if (book == null || KJApplicationInfo.nbsApi == null) {
            callback.onFailed(NBSError.fromErrCode(0));
            return;
        }
        final String user = KJApplicationInfo.nbsApi.getUserName();
        final BookResult result = new BookResult();
        result.index = index;
        result.chapterId = book.chapterId;
        // A cache hit finishes synchronously on the caller's thread with status 2 and sends no
        // request.
        if (CacheFiles.isCached(KJApplicationInfo.appContext, user, book.sourceId, book.bookId, index)) {
            result.setStatus(2);
            callback.onFinished(result);
            return;
        }
        // Status 1 marks the download in progress while the same result object waits for the
        // callback below.
        result.setStatus(1);
        ChapterDownloader downloader = new ChapterDownloader(KJApplicationInfo.appContext);
        BookBuyInfo buyInfo = new BookBuyInfo(index, book.bookId, book.sourceId, book.chapterId, null);
        buyInfo.setVolumeCount(book.getCount());
        downloader.setBuyInfo(buyInfo);
        downloader.setCount(1);
        downloader.start(new ResultCallback() {
            @Override
            public void onFinished(Object o) {
                // Success is judged by the cache, so a finished download that left no file still
                // gives status 4.
                boolean cached = CacheFiles.isCached(KJApplicationInfo.appContext, user, book.sourceId,
                        book.bookId, index);
                result.setStatus(cached ? 2 : 4);
                callback.onFinished(result);
            }

            @Override
            public void onFailed(NBSError error) {
                // On failure the result gets status 4, but the callback receives only the error,
                // not the result.
                result.setStatus(4);
                callback.onFailed(error);
            }
        });
    }
}
