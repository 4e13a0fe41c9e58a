/*
 * A process-wide singleton that keeps the online shelf and local storage in step. Each path ends
 * in store: after the server accepted a record, or through keepPending when it did not.
 * keepPending also marks the record dirty and adds it to the pending list for a later push. The
 * pending list is guarded by its own lock, and changed is volatile. UI listeners are called
 * through mainHandler, so they run on the main thread.
 */
package com.free.hot.os.android.net.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.free.hot.cache.BookUrl;
import com.free.hot.cache.ReadHistory;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.cache.BookRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the cloud shelf of the reader (KJApplicationInfo.cloudHistory and the stored NETBOOKSHELF
 * rows) in step with the user's online bookshelf of the legacy API (KJApplicationInfo.nbsApi): it
 * collects books onto the shelf, sends reading progress, removes books and fetches the shelf.
 * Records that could not be sent stay pending and go out with the next request(..., true).
 * Callbacks get "1" when the shelf request succeeded.
 */
public class BookCollectRequest {

    /** Told when the shelf changed, and which records' cached chapters are out of date. */
    public interface Listener {
        /**
         * Runs on the main thread after a fetch or after a collect that asked for a refresh.
         */
        void onRefresh();

        /**
         * Runs on the main thread, only after a fetch, with the records mergeShelf returned as
         * stale.
         */
        void onClearCache(List<BookRecord> records);
    }

    /** The shelf action that adds a book. */
    public static final String ACTION_COLLECT = "cll";

    /**
     * Created lazily under the class lock; the static collect and syncProgress methods go through
     * it as well.
     */
    private static BookCollectRequest instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one record per netBookId, because keepPending drops an older record for the
     * same book before adding.
     */
    private final List<BookRecord> pending = new ArrayList<BookRecord>();
    private Listener listener;
    /**
     * volatile so that a write made in a request callback is seen by a later isChanged call on
     * another thread.
     */
    private volatile boolean changed;

    public static synchronized BookCollectRequest getInstance() {
        if (instance == null) {
            instance = new BookCollectRequest();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** True when the shelf changed since the flag was last cleared. */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Records that still have to be sent to the online shelf. */
    public int getPendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /**
     * Syncs the shelf of userName: push sends the pending records, fetch loads the online shelf,
     * merges it into the stored one and reloads cloudHistory.
     */
    public void request(final Context context, final String userName, boolean fetch, boolean push) {
        // The push only starts its requests; the fetch below does not wait for their answers.
        if (push) {
            sendPending(context);
        }
        if (!fetch) {
            return;
        }
        KJApplicationInfo.nbsApi.fetchOnlineBookshelf(context, new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onFinished(Object result) {
                // Anything other than a list, null included, is ignored: no merge, no reload and
                // no refresh.
                if (!(result instanceof List)) {
                    return;
                }
                List<BookRecord> records = (List<BookRecord>) result;
                BookDataManager dm = BookDataManager.getInstance();
                List<BookRecord> added = new ArrayList<BookRecord>();
                // New books are collected before mergeShelf runs, so the check sees the stored
                // shelf as it was before the merge.
                for (BookRecord rec : records) {
                    if (dm.getBookRecord(userName, rec.netBookId) == null) {
                        added.add(rec);
                    }
                }
                final List<BookRecord> stale = dm.mergeShelf(userName, records);
                for (BookRecord rec : added) {
                    // store matches cloudHistory entries by url.netBookId, so the ids are copied
                    // onto the url first.
                    rec.url.netBookId = rec.netBookId;
                    rec.url.netRecordId = rec.netRecordId;
                    store(userName, rec);
                }
                // Reloaded only after every new record is stored.
                KJApplicationInfo.loadCloud(context, userName);
                changed = true;
                notifyRefresh();
                // onClearCache is posted only when the merge reported stale records.
                if (!stale.isEmpty()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearCache(stale);
                            }
                        }
                    });
                }
            }
        }, null, 0, 0);
    }

    public static void collect(BookUrl url, BookCollectItem item, Context context, boolean refreshShelf) {
        // Shorthand with no callback, coupon or pay mode.
        collect(ACTION_COLLECT, url, item, context, refreshShelf, null, null, null, null);
    }

    public static void collect(BookUrl url, BookCollectItem item, Context context, boolean refreshShelf,
            ResultCallback callback) {
        collect(ACTION_COLLECT, url, item, context, refreshShelf, callback, null, null, null);
    }

    /**
     * Adds the book to the online shelf (action "cll") with the given coupon version, coupon id
     * and pay mode, then stores it on the local shelf. A failed request keeps the record pending.
     * refreshShelf tells the shelf listener to refresh after success.
     */
    public static void collect(String action, BookUrl url, BookCollectItem item, Context context,
            final boolean refreshShelf, final ResultCallback callback, String couponVersion, String couponId,
            String payMode) {
        // Only the add action is handled; any other action, or a missing url or item, fails at
        // once with code -1 and sends nothing.
        if (!ACTION_COLLECT.equals(action) || url == null || item == null) {
            if (callback != null) {
                callback.onFailed(NBSError.fromErrCode(-1));
            }
            return;
        }
        final BookCollectRequest self = getInstance();
        // Read now and captured, so the callbacks store under the account that was active when the
        // request started.
        final String userName = KJApplicationInfo.nbsApi.getUserName();
        final BookRecord rec = self.buildRecord(url, item);
        boolean sent = KJApplicationInfo.nbsApi.addOnlineBookshelf(context, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    try {
                        // A numeric result becomes the shelf id of both record and url, so "5123"
                        // gives netRecordId 5123, and syncProgress then updates the book instead
                        // of adding it.
                        rec.netRecordId = Long.parseLong(result.toString());
                        rec.url.netRecordId = rec.netRecordId;
                    } catch (NumberFormatException e) {
                        // the server gave no shelf id; the record is kept without one
                    }
                }
                store(userName, rec);
                self.changed = true;
                if (refreshShelf) {
                    self.notifyRefresh();
                }
                if (callback != null) {
                    // Callers get "1", not the server's result.
                    callback.onFinished("1");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                self.keepPending(userName, rec);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        }, null, rec, null, couponVersion, couponId, payMode);
        // A false return from the send is handled like a failure: the record goes pending and the
        // callback fails with -1.
        if (!sent) {
            self.keepPending(userName, rec);
            if (callback != null) {
                callback.onFailed(NBSError.fromErrCode(-1));
            }
        }
    }

    public static void syncProgress(BookUrl url, BookCollectItem item, Context context, boolean send) {
        syncProgressWithCallback(url, item, context, send, null);
    }

    /**
     * Stores the reading position of the shelf book and, when send is true, sends it to the online
     * shelf (adding the book first when it has no shelf id yet). Unsent progress stays pending.
     */
    public static void syncProgressWithCallback(BookUrl url, BookCollectItem item, Context context, boolean send,
            final ResultCallback callback) {
        if (url == null) {
            return;
        }
        final BookCollectRequest self = getInstance();
        final String userName = KJApplicationInfo.nbsApi.getUserName();
        // An entry already in cloudHistory is updated in place so the shelf list shows the new
        // position; otherwise the given url is used.
        BookUrl entry = KJApplicationInfo.cloudHistory == null ? null : KJApplicationInfo.cloudHistory.find(url);
        if (entry == null) {
            entry = url;
        } else if (entry != url) {
            entry.position = url.position;
        }
        entry.lastReadDate = entry.dateFormat.format(new Date());
        entry.isDirty = true;
        // Reusing the stored record keeps its shelf id; its url is then pointed at the entry just
        // updated.
        BookRecord stored = BookDataManager.getInstance().getBookRecord(userName, entry.netBookId);
        final BookRecord rec = stored != null ? stored : self.buildRecord(entry, item);
        rec.url = entry;
        if (item != null) {
            rec.lastVolumeIndex = Integer.toString(item.getCurrent());
        }
        // Local-only save: the record is stored and left pending for the next push.
        if (!send) {
            self.keepPending(userName, rec);
            return;
        }
        // With no shelf id on either record or url there is nothing to update, so the book is
        // added when an item is at hand and otherwise left pending.
        if (rec.netRecordId <= 0 && entry.netRecordId <= 0) {
            if (item != null) {
                collect(ACTION_COLLECT, entry, item, context, false, callback, null, null, null);
            } else {
                self.keepPending(userName, rec);
            }
            return;
        }
        boolean sent = KJApplicationInfo.nbsApi.updateOnlineBookshelf(context, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // Cleared before store so the stored record no longer shows as unsent.
                rec.url.isDirty = false;
                store(userName, rec);
                if (callback != null) {
                    callback.onFinished("1");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                self.keepPending(userName, rec);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        }, null, rec);
        if (!sent) {
            self.keepPending(userName, rec);
            if (callback != null) {
                callback.onFailed(NBSError.fromErrCode(-1));
            }
        }
    }

    /** Takes the books off the online shelf and off the stored cloud shelf. */
    public void removeBooks(List<BookUrl> items, Context context) {
        if (items == null || items.isEmpty()) {
            return;
        }
        String userName = KJApplicationInfo.nbsApi.getUserName();
        StringBuilder ids = new StringBuilder();
        for (BookUrl url : items) {
            // Only books with a shelf id go to the server, joined by commas, so ids 12 and 40 give
            // "12,40"; books never added are only dropped locally.
            if (url.netRecordId > 0) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(url.netRecordId);
            }
            // Pending records of the book are dropped so a later push does not add it back.
            synchronized (pending) {
                for (int i = pending.size() - 1; i >= 0; i--) {
                    if (pending.get(i).netBookId == url.netBookId) {
                        pending.remove(i);
                    }
                }
            }
            if (KJApplicationInfo.cloudHistory != null) {
                BookUrl found = KJApplicationInfo.cloudHistory.find(url);
                if (found != null) {
                    KJApplicationInfo.cloudHistory.items.remove(found);
                }
            }
        }
        // The local removal happens before the server call and does not depend on it, and the
        // delete callback keeps ResultCallback's empty defaults, so its outcome is not acted on.
        BookDataManager.getInstance().removeFromShelfList(userName, items);
        changed = true;
        if (ids.length() > 0) {
            KJApplicationInfo.nbsApi.deleteOnlineBookshelf(context, new ResultCallback() {
            }, null, ids.toString());
        }
    }

    private BookRecord buildRecord(BookUrl url, BookCollectItem item) {
        BookRecord rec = new BookRecord();
        rec.url = url;
        if (item != null) {
            try {
                // item.bookId is text; if it fails to parse or is null, the url's book id is used.
                rec.netBookId = Long.parseLong(item.bookId);
            } catch (Exception e) {
                rec.netBookId = url.netBookId;
            }
            rec.bookName = item.sourceId;
            rec.imageUrl = item.coverUrl;
            rec.lastVolumeIndex = Integer.toString(item.getCurrent());
        } else {
            rec.netBookId = url.netBookId;
            rec.lastVolumeIndex = "0";
        }
        // The url gets the record's book id, and the record takes the url's shelf id, which is 0
        // for a book not yet on the online shelf.
        url.netBookId = rec.netBookId;
        rec.netRecordId = url.netRecordId;
        rec.onlineBookType = "line";
        rec.format = "KOT";
        // Defaults give a newly built record a read date and a position.
        if (url.lastReadDate == null) {
            url.lastReadDate = url.dateFormat.format(new Date());
        }
        if (url.position == null) {
            url.position = new com.free.hot.cache.Bookmark2();
        }
        return rec;
    }

    /**
     * Stores the shelf record. saveShelfRecord appends its url to cloudHistory, so an entry already
     * there for the same book is replaced in its place and the appended copy dropped.
     */
    private static void store(String userName, BookRecord rec) {
        BookDataManager.getInstance().saveShelfRecord(userName, rec, false);
        ReadHistory history = KJApplicationInfo.cloudHistory;
        if (history == null) {
            return;
        }
        boolean kept = false;
        // The first matching entry is replaced by rec.url and later matches are removed, with i--
        // so the next element is not skipped. For example, [A, B(book 7), C, D(book 7)] with a
        // record for book 7 becomes [A, rec.url, C].
        for (int i = 0; i < history.items.size(); i++) {
            BookUrl u = history.items.get(i);
            // Matches the same object, else the same netBookId when the record has one, else the
            // same path ignoring case.
            boolean same = u == rec.url || (rec.url.netBookId > 0 ? u.netBookId == rec.url.netBookId
                    : u.fullPath != null && u.fullPath.equalsIgnoreCase(rec.url.fullPath));
            if (!same) {
                continue;
            }
            if (!kept) {
                history.items.set(i, rec.url);
                kept = true;
            } else {
                history.items.remove(i);
                i--;
            }
        }
    }

    /**
     * Replaces any pending record of the same book so only the newest goes out, then stores it and
     * sets changed.
     */
    private void keepPending(String userName, BookRecord rec) {
        rec.url.isDirty = true;
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (pending.get(i).netBookId == rec.netBookId) {
                    pending.remove(i);
                }
            }
            pending.add(rec);
        }
        store(userName, rec);
        changed = true;
    }

    /** Sends the pending records: books without a shelf id are added, the others updated together. */
    private void sendPending(Context context) {
        final List<BookRecord> toSend;
        synchronized (pending) {
            // Copying and clearing under the lock lets records that fail below be re-added by
            // keepPending without being sent twice in this pass.
            toSend = new ArrayList<BookRecord>(pending);
            pending.clear();
        }
        final List<BookRecord> updates = new ArrayList<BookRecord>();
        for (final BookRecord rec : toSend) {
            // A shelf id on either the record or its url means the book is already online and only
            // needs an update.
            if (rec.netRecordId > 0 || rec.url.netRecordId > 0) {
                updates.add(rec);
                continue;
            }
            final String userName = KJApplicationInfo.nbsApi.getUserName();
            boolean sent = KJApplicationInfo.nbsApi.addOnlineBookshelf(context, new ResultCallback() {
                @Override
                public void onFinished(Object result) {
                    if (result != null) {
                        try {
                            rec.netRecordId = Long.parseLong(result.toString());
                            rec.url.netRecordId = rec.netRecordId;
                        } catch (NumberFormatException e) {
                            // no shelf id given
                        }
                    }
                    rec.url.isDirty = false;
                    store(userName, rec);
                }

                @Override
                public void onFailed(NBSError error) {
                    keepPending(userName, rec);
                }
            }, null, rec, null, null, null, null);
            if (!sent) {
                keepPending(userName, rec);
            }
        }
        if (updates.isEmpty()) {
            return;
        }
        final String userName = KJApplicationInfo.nbsApi.getUserName();
        // All updates go in one batch request; if it fails or is not sent, each record goes back
        // to pending.
        boolean sent = KJApplicationInfo.nbsApi.batchUpdateOnlineBookshelf(context, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // Success only clears the dirty flags of the batch.
                for (BookRecord rec : updates) {
                    rec.url.isDirty = false;
                }
            }

            @Override
            public void onFailed(NBSError error) {
                for (BookRecord rec : updates) {
                    keepPending(userName, rec);
                }
            }
        }, null, updates);
        if (!sent) {
            for (BookRecord rec : updates) {
                keepPending(userName, rec);
            }
        }
    }

    private void notifyRefresh() {
        // The listener is read when the posted runnable runs, not when it is posted, so a listener
        // set or cleared in between is the one used.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }
}
