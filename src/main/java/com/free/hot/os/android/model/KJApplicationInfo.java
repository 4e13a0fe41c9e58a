/*
 * Holds application-wide state in static fields, with static helpers that fill or persist it.
 * loadConfig comes first: it keeps the application context, opens the BookDataManager store
 * through startService, reads the settings once and reads the version name. initActivityEnv calls
 * loadConfig while no context is held. loadHistory and loadCloud then take history and
 * cloudHistory from the store, falling back to empty ones. syncSetting and saveSetting move the
 * settings object between the reader and the store.
 */
package com.free.hot.os.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.Document;
import com.free.hot.cache.ReadHistory;
import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.net.account.UserAccountApi;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.zh.base.AppContext;

/**
 * The application-wide state shared by the reader, the shelf and the account screens: the app
 * context and version, the book being read, the shelf model and handlers, and the helpers the
 * screens call to load configuration and history.
 */
public class KJApplicationInfo {

	/** The application context, set by loadConfig. */
	public static Context appContext;
	/** The app's version name, sent as "vsn" with the API requests. */
	public static String version = "";

	/** The legacy account and book API. */
	public static UserAccountApi nbsApi = new UserAccountApi();

	/** Id of the online book being read, -1 when none. */
	public static long readBookId = -1;
	/** The online state of the book being opened. */
	public static boolean tempOnlineState = false;
	public static boolean EndPageFlag = false;
	public static boolean exitToDesktop = false;

	/** The reader activity while it is open. */
	public static Activity kingreaderApp;

	/** The document open in the reader. */
	public static Document doc;

	/** The reading settings of the app, read from the store by loadConfig; the reader shares them. */
	public static DocSetting setting;

	/** The local reading history (books opened on this device). */
	public static ReadHistory history;
	/** The signed-in user's cloud shelf. */
	public static ReadHistory cloudHistory;

	/** The shelf's book list, shared by the shelf and the batch manage page. */
	public static ChoiceList listModel;

	/** Receives batch chapter download progress (what 0: start/end range, what 1: progress). */
	public static Handler batchChapterHandler;
	/** Receives download task progress for the shelf (obj: the task). */
	public static Handler mprogressHandler;

	/** Why the last online book failed to open. */
	public static OpenFailedReason openFailedReason;
	/** The reading tips attached to the reader frame. */
	public static ReadingTips tips;
	/** The shelf page to refresh when the shelf changes. */
	public static ShelfPage nbookShelfPage;

	/**
	 * A plain pair of the failing book's id and its message, with no checks on either.
	 */
	public static class OpenFailedReason {
		public long bookId;
		public String message;
	}

	/**
	 * attach takes the frame as a plain Object, so any reader frame type can be passed without
	 * this class depending on it.
	 */
	public interface ReadingTips {
		void attach(Context context, Object frame);

		void startTiming();
	}

	/**
	 * The one-method contract that shelf pages and their shelf views share, so either can be
	 * refreshed the same way.
	 */
	public interface Refreshable {
		void refresh();
	}

	/** A shelf page: refresh reloads it; shelfView is its shelf list. */
	public static abstract class ShelfPage implements Refreshable {
		/**
		 * Null until assigned, so check it before refreshing the view.
		 */
		public Refreshable shelfView;
	}

	/** Tells the user the network must be opened for this action. */
	public static void youNeedToOpenNet(Context context) {
		// A null context shows nothing, because a toast needs a context.
		if (context == null) {
			return;
		}
		Toast.makeText(context, R.string.start_need_open_net, Toast.LENGTH_SHORT).show();
	}

	/** True when the device has an HTTP proxy configured. */
	public static boolean detectIfProxyExist(Context context) {
		// Only the JVM system property http.proxyHost is read, and the context argument is not
		// used. An empty host counts as no proxy.
		String host = System.getProperty("http.proxyHost");
		return !TextUtils.isEmpty(host);
	}

	/** The shelf's handler receives the download progress messages. */
	public static void setHandler(Handler handler) {
		mprogressHandler = handler;
	}

	/** Opens the app's data store (the SQLite BookDataManager) if it is not open yet. */
	public static void startService(Context context) {
		if (context == null) {
			// Falls back to the global AppContext when no context is given.
			context = AppContext.getContext();
		}
		// The application context is passed, so the store is given no activity to hold.
		BookDataManager.init(context.getApplicationContext());
	}

	/** Loads the app context and version and opens the data store. */
	public static void loadConfig(Context context) {
		if (context == null) {
			context = AppContext.getContext();
		}
		// Kept as the application context so that this static field does not hold an activity.
		appContext = context.getApplicationContext();
		startService(appContext);
		// The settings are read only once. Later calls keep the current object, including one that
		// syncSetting installed.
		if (setting == null) {
			setting = new DocSetting();
			BookDataManager store = BookDataManager.getInstance();
			// When the store is not available, the defaults of the new DocSetting stay in use.
			if (store != null) {
				store.readSettings(setting);
			}
		}
		// A failed package lookup is printed and leaves version at its last value, which starts as
		// the empty string.
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			// A null version name also leaves version unchanged.
			if (info.versionName != null) {
				version = info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Prepares an activity of the app: keeps the app context and applies a requested orientation. */
	public static void initActivityEnv(Activity activity, int orientation) {
		// Only the first activity loads the config; later ones skip the load while appContext is
		// set.
		if (appContext == null) {
			loadConfig(activity);
		}
		// Any orientation other than portrait or landscape, such as undefined (0), leaves the
		// activity's requested orientation as it is.
		if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/** True when the reading mode setting is night. */
	public static boolean getDayOrNeightMode() {
		// Answers false before the settings are loaded.
		return setting != null && setting.common.readingMode == DocSetting.READING_MODE_NIGHT;
	}

	/** Puts the reader screen's brightness back to the saved screen light (-1: the system's). */
	public static void setBrightness() {
		// Does nothing unless both the reader activity and the settings are set.
		if (kingreaderApp != null && setting != null)
			com.free.hot.os.android.ui.main.storage.NetworkChecker.setBrightness(kingreaderApp,
					setting.common.screenLight);
	}

	/** True when a login is stored; when none is, the app's sign-in screen opens and the answer is false. */
	public static boolean logined(Context context) {
		BookDataManager store = BookDataManager.getInstance();
		// Any stored login counts; only its presence is checked.
		if (store != null && store.loadLogin() != null) {
			return true;
		}
		// The sign-in screen is started from the given context, and false comes back at once,
		// before the sign-in finishes.
		ActivityLauncher.start(context, new Intent(context, LoginActivity.class));
		return false;
	}

	/** Loads the local reading history from the store. */
	public static void loadHistory(Context context) {
		// The context is not used. If the store is not open, the history already held is kept.
		BookDataManager store = BookDataManager.getInstance();
		if (store != null) {
			history = store.getHistory();
		}
		// After this call history is never null.
		if (history == null) {
			history = new ReadHistory();
		}
	}

	/** Loads the cloud shelf of the given user (the anonymous shelf when null). */
	public static void loadCloud(Context context, String userName) {
		BookDataManager store = BookDataManager.getInstance();
		if (store != null) {
			cloudHistory = store.loadShelf(userName);
		}
		// An empty ReadHistory replaces a null result, so callers can use cloudHistory without a
		// null check.
		if (cloudHistory == null) {
			cloudHistory = new ReadHistory();
		}
	}

	/** The stored chapter list page of an online book: count volumes from start. */
	public static NBSBookVolumeSet loadVolums(String bookId, String userId, int start, int count) {
		BookDataManager store = BookDataManager.getInstance();
		// Gives null when the store is not open.
		return store == null ? null : store.loadVolumes(bookId, userId, start, count);
	}

	/** Takes the reader's settings as the app's settings. */
	public static void syncSetting(ViewerController viewer) {
		if (viewer != null && viewer.setting != null) {
			// The app then shares the reader's settings object itself, so a later change made
			// through either one shows in both.
			setting = viewer.setting;
		}
	}

	/** Writes the app's settings to the store. */
	public static void saveSetting() {
		BookDataManager store = BookDataManager.getInstance();
		// Nothing is written when the store is not open or the settings were never loaded.
		if (store != null && setting != null) {
			store.writeSettings(setting);
		}
	}
}
