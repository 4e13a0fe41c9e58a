/*
 * A stateless singleton that fetches a cached chapter's result through CacheFiles, using the
 * logged-in user's id, and hands it to the book item.
 */
package com.free.hot.document.filetype.format.book;

import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.download.CacheFiles;

/**
 * Loads the stored result of a cached chapter of an online book (for the current user) into the
 * book's chapter results, so BookCollectItem.getChapterResult finds it. Runs on the caller's
 * thread (it reads files).
 */
public final class ChapterResultLoader {
    private static final ChapterResultLoader INSTANCE = new ChapterResultLoader();

    private ChapterResultLoader() {
    }

    public static ChapterResultLoader getInstance() {
        return INSTANCE;
    }

    /** The chapter's result, or null when the chapter is not cached. */
    public BookResult load(BookCollectItem item, int index) {
        if (item == null) {
            return null;
        }
        // Dereferences the global API object, so KJApplicationInfo.nbsApi must be set before load
        // is called.
        String userId = KJApplicationInfo.nbsApi.getUserId();
        BookResult result = CacheFiles.loadChapterResult(KJApplicationInfo.appContext, userId, item.sourceId,
                item.bookId, index);
        // The result, null included, is passed to the item before it is returned.
        item.putChapterResult(result);
        return result;
    }
}
