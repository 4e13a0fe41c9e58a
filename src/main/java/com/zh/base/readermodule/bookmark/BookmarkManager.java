/*
 * Bookmarks are stored through LitePal, and add runs a lookup before saving, so no two rows share
 * bookId, chapterOid and txtPos.
 */
package com.zh.base.readermodule.bookmark;

import com.zh.base.module.BookmarkTO;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The bookmarks of online books; one bookmark per book, chapter and text position, listed by book.
 */
public class BookmarkManager {

    /** Saves the bookmark; false when the same place is already marked. */
    public static synchronized boolean add(BookmarkTO bookmark) {
        // synchronized makes the check and the save one step between callers of add; contains on
        // its own holds no lock.
        if (bookmark == null || contains(bookmark)) {
            return false;
        }
        return bookmark.save();
    }

    public static boolean contains(BookmarkTO bookmark) {
        if (bookmark == null) {
            return false;
        }
        // All three values are passed as string arguments to the where clause and matched exactly.
        List<BookmarkTO> list = DataSupport.where("bookId = ? and chapterOid = ? and txtPos = ?",
                String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterOid),
                String.valueOf(bookmark.txtPos)).find(BookmarkTO.class);
        return list != null && list.size() > 0;
    }

    /** The book's bookmarks, in the order they were added. */
    public static List<BookmarkTO> getBookmarks(long bookId) {
        return DataSupport.where("bookId = ?", String.valueOf(bookId)).find(BookmarkTO.class);
    }
}
