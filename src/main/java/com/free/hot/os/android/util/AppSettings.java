/*
 * A single eagerly built instance holds process-wide flags that screens set and read directly,
 * plus private mode flags behind setters and getters. needsSync takes the shelfChanged flag once
 * per change while the network is up. The user profile and the shelf records are not held here:
 * each call rebuilds them from the BookDataManager store, keyed by the account API's user name or
 * user id, with a "device" owner when no id is known.
 */
package com.free.hot.os.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.ReadHistory;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's run-time switches and flags shared by the reader, the shelf, the web pages and the
 * legacy API client (one instance for the process).
 */
public class AppSettings {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppSettings instance = new AppSettings();

    /** When set, the legacy API requests are sent encrypted. */
    public boolean encryptRequests = false;
    /** When set, the legacy API requests go through the secure request path. */
    public boolean useSecureRequests = false;
    /** Whether the SMS channel with a tid is offered for recharge. */
    public static boolean tidChannelEnabled = false;

    /** Whether web pages load their images. */
    public boolean IsShowImg = true;
    /** The book store page reloads when it comes back to the front. */
    public boolean needRefresh = false;
    /** A recharge has succeeded since the flag was last read. */
    public boolean rechargeSuccess = false;
    /** The reader has been closed. */
    public boolean readerClosed = false;
    /** The search web page has been opened. */
    public boolean searchWapOpened = false;
    /** The shelf changed (a book was cached) and is to be sent to the cloud shelf. */
    public boolean shelfChanged = false;

    private boolean customEdition = false;
    private boolean syncPageMode = false;
    private boolean dragMode = false;
    private boolean loggedIn = false;
    private boolean dialogShowing = false;
    /** The pay channels of the last pay configuration read from the server. */
    private final ArrayList<com.free.hot.os.android.net.recharge.RechargeParams> rechargeChannels =
            new ArrayList<com.free.hot.os.android.net.recharge.RechargeParams>();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** The pay channels of the last pay configuration (filled by the recharge screen). */
    public ArrayList<com.free.hot.os.android.net.recharge.RechargeParams> getRechargeChannels() {
        // The live list is returned, not a copy, so changes made by the recharge screen are seen
        // by every caller.
        return rechargeChannels;
    }

    /** A customised edition keeps the reading position it was given instead of resetting it. */
    public boolean isCustomEdition() {
        return customEdition;
    }

    /** In sync page mode the two pages of the reader turn together. */
    public boolean isSyncPageMode() {
        return syncPageMode;
    }

    /** Set when the text selection tool in use is the drag tool. */
    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** Set while a chapter buy dialog is showing. */
    public void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }

    /**
     * The signed-in user's profile as the store keeps it, or null when nobody is signed in with an
     * account or no profile is stored.
     */
    public NBSUserInfo getUserInfo() {
        BookDataManager store = BookDataManager.getInstance();
        // A missing account API counts the same as an empty user name: nobody is signed in.
        String userName = KJApplicationInfo.nbsApi == null ? null : KJApplicationInfo.nbsApi.getUserName();
        if (store == null || TextUtils.isEmpty(userName)) {
            return null;
        }
        // Only the name is set before loadUserProfile looks the profile up; when it reports false,
        // null is returned instead of this partly filled object.
        NBSUserInfo info = new NBSUserInfo();
        info.name = userName;
        return store.loadUserProfile(info) ? info : null;
    }

    /**
     * True once after the shelf changed while the network is up: the caller sends the shelf to
     * the cloud, so the change is taken as handled.
     */
    public boolean needsSync(Context context) {
        // Clearing the flag makes the call one-shot: with the flag set and the network up, the
        // first call returns true and later calls return false until shelfChanged is set again.
        // With no network the flag is kept for a later call.
        if (shelfChanged && NetworkChecker.isNetworkAvailable(context)) {
            shelfChanged = false;
            return true;
        }
        return false;
    }

    /** The shelf records of the current session (a device session has no user name). */
    public static class BookshelfCache {

        /**
         * A missing or empty user id puts the records under the shared "device" owner.
         */
        private static String owner() {
            String id = KJApplicationInfo.nbsApi == null ? null : KJApplicationInfo.nbsApi.getUserId();
            return TextUtils.isEmpty(id) ? "device" : id;
        }

        public static List<BookRecord> loadAll() {
            List<BookRecord> list = new ArrayList<BookRecord>();
            BookDataManager store = BookDataManager.getInstance();
            if (store == null) {
                return list;
            }
            String owner = owner();
            // The shelf gives the order of the books, and each record is fetched by its net book
            // id. Ids with no stored record are skipped, so the list can be shorter than the
            // shelf.
            ReadHistory shelf = store.loadShelf(owner);
            for (BookUrl url : shelf.items) {
                BookRecord record = store.getBookRecord(owner, url.netBookId);
                if (record != null) {
                    list.add(record);
                }
            }
            return list;
        }

        public static void saveAll(List<BookRecord> list) {
            BookDataManager store = BookDataManager.getInstance();
            // A missing store or a null list is ignored rather than clearing the stored shelf.
            if (store != null && list != null) {
                store.saveShelfList(owner(), list);
            }
        }
    }
}
