/*
 * Keeps per-user rows for UnAddedBookShelfList through LitePal, mirroring BookShelfDao's upsert
 * and lookup for that separate table. insert and update are private, so saveOrUpdate is the only
 * write path. It stamps the current username and picks insert or update from existsByBookId.
 */
package com.zh.base.readermodule.bookshelf;

import com.zalratec.app.permission.PermissionUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class UnAddedBookShelfDao {

    public static boolean existsByBookId(long bookId) {
        List<UnAddedBookShelfList> list = DataSupport.where("bookId = ? and loginUsername = ?", String.valueOf(bookId), PermissionUtil.getCurrentUsername()).find(UnAddedBookShelfList.class);
        return (list != null && list.size() > 0);
    }

    public static void saveOrUpdate(UnAddedBookShelfList unAddedBookShelfList) {
        if (unAddedBookShelfList != null) {
            unAddedBookShelfList.setLoginUsername(PermissionUtil.getCurrentUsername());
            if (existsByBookId(unAddedBookShelfList.getBookId())) {
                update(unAddedBookShelfList);
            } else {
                insert(unAddedBookShelfList);
            }
        }
    }

    /**
     * Does not set the username itself; it relies on saveOrUpdate having set it before the call.
     */
    private static void insert(UnAddedBookShelfList unAddedBookShelfList) {
        if (unAddedBookShelfList != null) {
            unAddedBookShelfList.save();
        }
    }

    private static void update(UnAddedBookShelfList unAddedBookShelfList) {
        if (unAddedBookShelfList != null) {
            unAddedBookShelfList.setLoginUsername(PermissionUtil.getCurrentUsername());
            boolean updateRequire = true;
            UnAddedBookShelfList savedList = findByBookId(unAddedBookShelfList.getBookId());
            // The same rule as the main shelf: a later stored read time makes toContentValues
            // receive false.
            if (savedList != null && savedList.getReadTimeMillis() > unAddedBookShelfList.getReadTimeMillis()) {
                updateRequire = false;
            }
            DataSupport.updateAll(UnAddedBookShelfList.class, unAddedBookShelfList.toContentValues(updateRequire), "bookId = ? and loginUsername = ?", String.valueOf(unAddedBookShelfList.getBookId()), PermissionUtil.getCurrentUsername());
        }
    }

    public static UnAddedBookShelfList findByBookId(long bookId) {
        List<UnAddedBookShelfList> result = DataSupport.where("bookId = ? and loginUsername = ?", String.valueOf(bookId), PermissionUtil.getCurrentUsername()).find(UnAddedBookShelfList.class);
        // Returns the first row when duplicates exist, or null when none do.
        return ((result == null || result.size() == 0) ? null : result.get(0));
    }

}
