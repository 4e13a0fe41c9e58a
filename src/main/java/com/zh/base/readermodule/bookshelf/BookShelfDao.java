/*
 * Stores and queries bookshelf rows through LitePal, and every query and write is scoped to the
 * current login username, so each account only sees its own rows. saveOrUpdate picks insert or
 * update by first checking for a row with the same bookId. update passes false to toContentValues
 * when the stored read time is later than the incoming one. syncWithServer merges a server list
 * into the local rows: it flags matched and changed books, upserts each server entry, then deletes
 * local rows with positive ids that the server did not return. deleteByBookId removes the row
 * first, then the book's files and caches when a book path resolves.
 */
package com.zh.base.readermodule.bookshelf;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalratec.app.permission.PermissionUtil;
import com.zh.base.readermodule.ReaderPathManager;
import com.zh.base.readermodule.storage.ChapterCache;
import com.zh.base.readermodule.storage.ChapterTitleResolver;
import com.zh.base.readermodule.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BookShelfDao {

    public static boolean existsByBookId(long bookId) {
        // Loads the matching rows rather than counting them; the result is true when at least one
        // row for this bookId belongs to the current user.
        List<BookShelfList> list = DataSupport.where("bookId = ? and loginUsername = ?", String.valueOf(bookId), PermissionUtil.getCurrentUsername()).find(BookShelfList.class);
        return (list != null && list.size() > 0);
    }

    public static void saveOrUpdate(BookShelfList bookShelfList) {
        if (bookShelfList != null) {
            bookShelfList.setLoginUsername(PermissionUtil.getCurrentUsername());
            // A null argument does nothing. The existence check and the write are separate
            // queries.
            if (existsByBookId(bookShelfList.getBookId())) {
                update(bookShelfList);
            } else {
                insert(bookShelfList);
            }
        }
    }

    public static void insert(BookShelfList bookShelfList) {
        if (bookShelfList != null) {
            bookShelfList.setLoginUsername(PermissionUtil.getCurrentUsername());
            bookShelfList.save();
        }
    }

    public static void update(BookShelfList bookShelfList) {
        if (bookShelfList != null) {
            bookShelfList.setLoginUsername(PermissionUtil.getCurrentUsername());
            // Example: a stored readTimeMillis of 2000 with an incoming 1500 gives false; equal
            // times, or no stored row, leave it true.
            boolean updateRequire = true;
            BookShelfList savedList = findByBookId(bookShelfList.getBookId());
            if (savedList != null && savedList.getReadTimeMillis() > bookShelfList.getReadTimeMillis()) {
                updateRequire = false;
            }
            // Writes every row that matches both bookId and user, not just the first one.
            DataSupport.updateAll(BookShelfList.class, bookShelfList.toContentValues(updateRequire), "bookId = ? and loginUsername = ?", String.valueOf(bookShelfList.getBookId()), PermissionUtil.getCurrentUsername());
        }
    }

    /**
     * Writes only these four chapter columns, including the isUpdate flag; reading progress and
     * other columns keep their stored values.
     */
    public static void updateChapterInfo(BookShelfList bookShelfList) {
        if (bookShelfList != null) {
            bookShelfList.setLoginUsername(PermissionUtil.getCurrentUsername());
            ContentValues contentValues = new ContentValues();
            contentValues.put("chapterEndingName", bookShelfList.getChapterEndingName());
            contentValues.put("isUpdate", bookShelfList.isUpdate());
            contentValues.put("bookTag", bookShelfList.getBookTag());
            contentValues.put("chapterSum", bookShelfList.getChapterSum());
            DataSupport.updateAll(BookShelfList.class, contentValues, "bookId = ? and loginUsername = ?", String.valueOf(bookShelfList.getBookId()), PermissionUtil.getCurrentUsername());
        }
    }

    /**
     * 更新章节元信息，不含阅读进度
     */
    public static void updateChapterMeta(BookShelfList bookShelfList) {
        if (bookShelfList != null) {
            bookShelfList.setLoginUsername(PermissionUtil.getCurrentUsername());
            ContentValues contentValues = new ContentValues();
            contentValues.put("chapterEndingName", bookShelfList.getChapterEndingName());
            contentValues.put("bookTag", bookShelfList.getBookTag());
            contentValues.put("chapterSum", bookShelfList.getChapterSum());
            DataSupport.updateAll(BookShelfList.class, contentValues, "bookId = ? and loginUsername = ?", String.valueOf(bookShelfList.getBookId()), PermissionUtil.getCurrentUsername());
        }
    }

    /**
     * No null check is needed here; only chapterSum changes on the current user's row for this
     * bookId.
     */
    public static void updateChapterSum(long bookId, int chapterSum) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("chapterSum", chapterSum);
        DataSupport.updateAll(BookShelfList.class, contentValues, "bookId = ? and loginUsername = ?", String.valueOf(bookId), PermissionUtil.getCurrentUsername());
    }

    public static List<BookShelfList> findAll() {
        // Rows come back most recently read first. The method never returns null, so callers can
        // iterate without checking.
        List<BookShelfList> result = DataSupport.where("loginUsername = ?", PermissionUtil.getCurrentUsername()).order("readTimeMillis desc").find(BookShelfList.class);
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    public static List<BookShelfList> findByBookType(int type) {

        // There is no order clause, so rows come back in whatever order the database returns.
        List<BookShelfList> result = DataSupport.where("bookType = ? and loginUsername = ?", String.valueOf(type), PermissionUtil.getCurrentUsername()).find(BookShelfList.class);

        if (result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    public static BookShelfList findByBookId(long bookId) {
        List<BookShelfList> result = DataSupport.where("bookId = ? and loginUsername = ?", String.valueOf(bookId), PermissionUtil.getCurrentUsername()).find(BookShelfList.class);
        // If duplicate rows exist for the same bookId and user, the first one returned wins.
        return ((result == null || result.size() == 0) ? null : result.get(0));
    }

    public static List<BookShelfList> findOffline() {
        // The offline flag is matched against the string "1", as with the other bound arguments.
        List<BookShelfList> result = DataSupport.where("isOffline = ? and loginUsername = ?", String.valueOf(1), PermissionUtil.getCurrentUsername()).find(BookShelfList.class);
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    public static void deleteByBookId(long bookId) {

        // The row is removed before any file work, so it is gone even if the path lookup or file
        // cleanup does nothing.
        DataSupport.deleteAll(BookShelfList.class, "bookId = ? and loginUsername = ?", String.valueOf(bookId), PermissionUtil.getCurrentUsername());

        // ReaderPathManager is initialised before the path lookup. An empty path skips all cache
        // cleanup, but the database row is still removed.
        ReaderPathManager.init();

        String bookPath = ReaderPathManager.getBookPath(bookId);

        if (!TextUtils.isEmpty(bookPath)) {

            FileUtils.delete(new File(bookPath));
            ChapterCache.deleteBook(bookId);
            ChapterTitleResolver.clearTitles(bookId);

        }

    }

    /**
     * A null list does nothing at all. An empty list matches no local book, so every local row
     * with a positive id is deleted.
     */
    public static void syncWithServer(List<BookShelfList> onlineDataList) {

        if (onlineDataList != null) {

            List<BookShelfList> localDataList = findAll();

            // Compares every server entry with every local entry, so the cost is the product of
            // the two list sizes.
            for (int i = 0; i < onlineDataList.size(); i++) {

                for (int j = 0; j < localDataList.size(); j++) {

                    BookShelfList onlineData = onlineDataList.get(i);
                    BookShelfList localData = localDataList.get(j);

                    // isOnline is set only on the in-memory local copies; it is never written back
                    // to the database here.
                    if (localData.getBookId() == onlineData.getBookId()) {
                        localData.setOnline(true);
                    }

                    // Example: local chapterEndingName "Ch 10" and server "Ch 11" flag both copies
                    // as updated. An empty local name never raises the flag.
                    if (localData.getBookId() == onlineData.getBookId() && !TextUtils.isEmpty(localData.getChapterEndingName()) && !localData.getChapterEndingName().equals(onlineData.getChapterEndingName())) {
                        localData.setUpdate(true);
                        onlineData.setUpdate(true);
                    }

                }

            }

            // updateChapterInfo writes isUpdate, while updateChapterMeta leaves it out. A book
            // with no new chapter therefore does not clear a flag that is already stored.
            for (int i = 0; i < onlineDataList.size(); i++) {
                saveOrUpdate(onlineDataList.get(i));
                if (onlineDataList.get(i).isUpdate()) {
                    updateChapterInfo(onlineDataList.get(i));
                } else {
                    updateChapterMeta(onlineDataList.get(i));
                }
            }

            // localDataList was loaded before the upserts, so isOnline reflects only the matching
            // pass above. Local books (negative ids) are not on the server's shelf and stay.
            for (int i = 0; i < localDataList.size(); i++) {
                // A local row that no server entry matched keeps isOnline from its loaded state.
                if (!localDataList.get(i).isOnline() && localDataList.get(i).getBookId() > 0) {
                    deleteByBookId(localDataList.get(i).getBookId());
                }
            }
        }
    }

}
