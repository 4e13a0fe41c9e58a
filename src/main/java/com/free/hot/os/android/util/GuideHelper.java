/*
 * Records which one-time guides were shown, as booleans in private shared preferences keyed by
 * guide kind, and runs the online version check as a process-wide singleton. register or
 * setUpdateCheckListener supplies the listener and handler, checkUpdate stores the setting to
 * stamp, and startCheck sends the request. The request's callback reaches finishCheck. finishCheck
 * stores the result in checker, sets status to 1, stamps the setting's update time, and tells the
 * listener. When nothing newer came back, it also tells the handler.
 */
package com.free.hot.os.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.ui.UpgradeDialog;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import org.json.JSONObject;

/**
 * Keeps which one-time guides the user has already been shown. showGuide marks the guide of the
 * given kind as shown for this install the first time it is asked for.
 * <p>
 * Also runs the online update check against the server's version info (GetVersionInfo): status
 * is 0 before a check, 2 while one runs and 1 once it has finished; checker then holds the newer
 * version found, or null. The registered handler gets message 2 when there is no newer version.
 */
public class GuideHelper {
	/**
	 * Name of the preferences file; each guide kind is stored under the key guide_ plus its
	 * number.
	 */
	private static final String PREFS = "guide_helper";
	/**
	 * Created lazily under the class lock by getInstance and kept for the life of the process.
	 */
	private static GuideHelper instance;

	/** 0 no check yet, 2 checking, 1 finished. */
	public int status = 0;
	/** The newer version the last finished check found; null when there was none. */
	public VersionInfo checker;

	/**
	 * Receives message 2 from finishCheck, and only when no newer version was found.
	 */
	private Handler handler;
	private UpdateCheckListener updateCheckListener;
	/**
	 * Setting whose updateTimes.updateTime finishCheck stamps; set by checkUpdate and kept until
	 * replaced.
	 */
	private DocSetting updateSetting;
	private int checkMode;

	public static synchronized GuideHelper getInstance() {
		if (instance == null) {
			instance = new GuideHelper();
		}
		return instance;
	}

	/** True once the guide of this kind has been shown. */
	private boolean isGuideShown(Context context, int kind) {
		// Kind 3 reads the key guide_3, for example; a missing key counts as not shown.
		return prefs(context).getBoolean("guide_" + kind, false);
	}

	/** Shows the guide of the given kind once; returns true if it is new for this install. */
	public boolean showGuide(Activity activity, int kind) {
		// A null activity or an already set flag returns false without writing anything, so only
		// the first call for each kind returns true.
		if (activity == null || isGuideShown(activity, kind)) {
			return false;
		}
		// apply writes to disk in the background, but the in-memory preferences already hold true,
		// so an immediate second call returns false.
		prefs(activity).edit().putBoolean("guide_" + kind, true).apply();
		return true;
	}

	private SharedPreferences prefs(Context context) {
		// Uses the application context, so every activity reads and writes the same preferences
		// file.
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The reader's menu command: asks the server now and offers the newer version when there is
	 * one, or tells that this one is the latest.
	 */
	public void checkOnlineUpdate(Activity activity, DocSetting setting, int mode) {
		// Without a network the user gets the open-network prompt and nothing else happens: no
		// time stamp and no dialog.
		if (!NetworkChecker.isNetworkAvailable(activity)) {
			KJApplicationInfo.youNeedToOpenNet(activity);
			return;
		}
		// checkUpdate only records the setting and mode; it sends no request itself.
		checkUpdate(activity, setting, mode);
		if (setting != null) {
			// The time is stamped right away, whatever any check later finds.
			setting.updateTimes.updateTime = System.currentTimeMillis();
		}
		// The dialog opens whenever a network is available; nothing here waits for a check result
		// first.
		new UpgradeDialog(activity, null).upgrade(false, true, null, null);
	}

	/** Prepares a check from this activity; the setting keeps the time of the last check. */
	public void checkUpdate(Activity activity, DocSetting setting, int mode) {
		updateSetting = setting;
		checkMode = mode;
	}

	/** The handler that gets the check's result codes, and the listener it belongs to. */
	public void register(Handler handler, UpdateCheckListener listener) {
		this.handler = handler;
		this.updateCheckListener = listener;
	}

	public void setUpdateCheckListener(UpdateCheckListener listener) {
		this.updateCheckListener = listener;
	}

	/** Asks the server's version info whether a version newer than this one exists. */
	public void startCheck(int mode) {
		// Resets the shared state before the request (status 2, checker null), so the previous
		// result is not visible while this check runs.
		checkMode = mode;
		status = 2;
		checker = null;
		// The listener is captured now, so a later setUpdateCheckListener does not redirect this
		// check's result.
		final UpdateCheckListener listener = updateCheckListener;
		if (listener != null) {
			listener.showLoading();
		}
		ApiClient.request(ApiUrls.getUpgradeApp(), new ResponseCallback<VersionInfo>() {
			@Override
			public VersionInfo parse(String body) {
				try {
					JSONObject obj = new JSONObject(body);
					JSONObject dt = obj.optJSONObject("dt");
					// Only st 1 with a dt object whose nu is 1 counts as a newer version. Anything
					// else parses to null, including malformed JSON, which is caught below.
					if (obj.optInt("st") != 1 || dt == null || dt.optInt("nu") != 1) {
						return null;
					}
					VersionInfo info = new VersionInfo();
					// Only the version code is read. versionName is its decimal text (vid 42 gives
					// "42"), and the date, size and notes stay empty.
					info.versionCode = dt.optInt("vid");
					info.versionName = String.valueOf(info.versionCode);
					return info;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public void onSuccess(VersionInfo info) {
				finishCheck(listener, info);
			}

			@Override
			public void onFailure(int code, String message) {
				// A failed request ends the same way as finding no newer version: checker is null
				// and the handler gets message 2.
				finishCheck(listener, null);
			}
		});
	}

	private void finishCheck(UpdateCheckListener listener, VersionInfo info) {
		// The result and status are set first, so the listener and handler called below already
		// see status 1.
		checker = info;
		status = 1;
		if (updateSetting != null) {
			updateSetting.updateTimes.updateTime = System.currentTimeMillis();
		}
		if (listener != null) {
			listener.showVersionInfo(info);
		}
		// Message 2 goes out only for a null result; a found version reaches only the listener.
		if (info == null && handler != null) {
			handler.sendEmptyMessage(2);
		}
	}

	/** Where the downloaded installer of the new version is kept. */
	public String getApkPath() {
		// Always the same file name, update.apk, inside the downloads folder.
		return BookDataManager.getDownloadsDir() + "/update.apk";
	}
}
