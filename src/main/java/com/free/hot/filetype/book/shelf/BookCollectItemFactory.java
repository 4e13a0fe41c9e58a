/*
 * Converts between NBSBookInfo, the store's book model, and BookCollectItem, and creates the shelf
 * record for an online book. Book names are normalized only in normalizeName. That one form serves
 * as an item's sourceId and as the file name of the book's .kot archive, so the two stay equal.
 * toBookInfo prefers the user's saved shelf record and falls back to the item's own fields.
 */
package com.free.hot.filetype.book.shelf;

import android.content.Context;

import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

/**
 * Turns the online books of the legacy store (NBSBookInfo) into the items the shelf and the chapter
 * cache keep (BookCollectItem) and back, and makes the names their files are stored under.
 */
public final class BookCollectItemFactory {
    /**
     * ILLEGAL and SAFE are parallel arrays: the character at each index of ILLEGAL is replaced by
     * the one at the same index of SAFE, so both must keep the same length and order.
     */
    private static final char[] ILLEGAL = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
    private static final char[] SAFE = { '＼', '／', '：', '＊', '？', '〃', '〈', '〉', '｜' };

    private BookCollectItemFactory() {
    }

    /** A book name as files are stored under it: trimmed, path characters swapped for full-width ones. */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        for (int i = 0; i < ILLEGAL.length; i++) {
            // Example: " a/b:c " is trimmed to "a/b:c" and becomes "a／b：c", which is usable as one
            // file name.
            s = s.replace(ILLEGAL[i], SAFE[i]);
        }
        return s;
    }

    /** The key a source (book name) has in the cache file names. */
    public static String toSourceKey(String source) {
        return normalizeName(source);
    }

    public static BookCollectItem fromBookInfo(NBSBookInfo book) {
        if (book == null) {
            return null;
        }
        BookCollectItem item = new BookCollectItem();
        item.bookId = book.id;
        item.sourceId = normalizeName(book.name);
        item.sourceType = book.cprs;
        item.count = book.volumeCount;
        // Only the first listed volume sets the reading position. With no volumes, chapterId stays
        // null and current stays 0.
        if (book.vols != null && book.vols.size() > 0) {
            NBSBookVolume v = book.vols.get(0);
            item.chapterId = v.id;
            item.current = v.index;
        }
        return item;
    }

    /**
     * The book of an item, as its shelf record holds it (with the whole-book download marks), or
     * with just its id, name and chapter count when it is not on the shelf.
     */
    public static NBSBookInfo toBookInfo(BookCollectItem item) {
        if (item == null) {
            return null;
        }
        NBSBookInfo book = null;
        try {
            // Long.parseLong throws for a null or non-numeric bookId. That, and any failure of the
            // record lookup, is caught and leaves book null, so the fallback below is used.
            BookRecord record = BookDataManager.getInstance().getBookRecord(
                    KJApplicationInfo.nbsApi.getUserName(), Long.parseLong(item.bookId));
            if (record != null) {
                book = record.toBookInfo();
            }
        } catch (Exception e) {
        }
        if (book == null) {
            book = new NBSBookInfo();
            book.id = item.bookId;
            book.name = item.sourceId;
            book.cprs = item.sourceType;
            book.volumeCount = item.count;
        }
        return book;
    }

    /**
     * Puts an online book on the user's shelf: a shelf record bound to volume 0 of its .kot archive
     * under the user's online folder. The listener (may be null) gets the saved record.
     */
    public static BookRecord createBookMarkFromBookInfo(Context context, NBSBookInfo book, String userName,
            ResultListener listener) {
        // A record needs a numeric book id and a non-empty user name; otherwise null is returned
        // and nothing is saved.
        if (book == null || book.id == null || userName == null || userName.length() == 0) {
            return null;
        }
        BookRecord record = new BookRecord();
        try {
            record.netBookId = Long.parseLong(book.id);
        } catch (NumberFormatException e) {
            return null;
        }
        record.bookName = book.name;
        record.cprs = book.cprs;
        record.es = book.es;
        record.wrvd = book.wrvd;
        record.iswr = book.supportEntireDownload ? "1" : "0";
        record.vct = Integer.toString(book.volumeCount);
        record.imageUrl = book.coverUrl;
        record.woid = book.woid;
        record.heid = book.heid;
        record.cheid = book.cheid;
        record.cwoid = book.cwoid;
        record.cwochid = book.cwochid;
        // A new record starts at volume 0, and its url points at volume "0" of the archive <online
        // dir>/<user>/<normalized name>.kot.
        record.lastVolumeIndex = "0";
        record.url = new BookUrl(ArchivePath.join(
                BookDataManager.getOnlineDir() + "/" + userName + "/" + normalizeName(book.name) + ".kot", "0"));
        // The url is initialised and the record normalized before saving, and the listener is
        // called only after saveShelfRecord.
        record.url.init();
        record.normalize();
        BookDataManager.getInstance().saveShelfRecord(userName, record, false);
        if (listener != null) {
            listener.onFinished(record);
        }
        return record;
    }
}
