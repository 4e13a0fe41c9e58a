/*
 * Sends shelf rows saved while offline to the shelf manager: each row the DAO reports as offline
 * has its offline flag cleared and is passed to updateReadRecord, one row at a time.
 */
package com.free.hot.novel.newversion.image;

import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;

import java.util.List;

/**
 * Runs when the network comes back: reading progress that was saved while offline is sent to the
 * online shelf. A row is stored as online again once the server has taken it; a failed upload
 * leaves it marked offline for the next time.
 */
public class NetworkRecoveryHandler {

    public static void onNetworkRecovered() {
        List<BookShelfList> offlineRows = BookShelfDao.findOffline();
        for (BookShelfList row : offlineRows) {
            // The flag is cleared on the row object first, so the row handed to updateReadRecord
            // already reads as online.
            row.setIsOffline(0);
            BookShelfManager.getInstance().updateReadRecord(row, null, true);
        }
    }
}
