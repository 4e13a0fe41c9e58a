/*
 * Static helpers that read connectivity, display metrics and system brightness, and change the
 * activity window's orientation, full-screen flag, brightness and keep-screen-on flag. Every
 * network query goes through activeNetwork, which turns a missing context, a missing service or
 * any exception into null, so callers see false. The screen-on helpers share one main-thread
 * Handler and one pending Runnable. Each call cancels the previous timeout before deciding whether
 * to post a new one, so only the latest request can clear FLAG_KEEP_SCREEN_ON. The three-argument
 * setOrientation also writes the choice to private preferences.
 */
package com.free.hot.os.android.ui.main.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.zh.base.AppContext;

import java.io.File;

/**
 * The device state the screens consult: the network (available, wifi, mobile), the screen
 * (metrics, orientation, full screen, brightness) and how long the screen stays on while reading.
 * <p>
 * Orientation values: 1 follows the sensor, 2 portrait, 3 landscape. Screen mode 2 shows the
 * status bar, any other mode is full screen. Backlight/timer mode 1 uses the system timeout, 2 and
 * 3 keep the screen on for the given time, 0 the system default.
 */
public class NetworkChecker {

	/** Preference key under which the chosen orientation is kept. */
	public static final String orientationKey = "screen_orientation";

	/**
	 * Name of the private SharedPreferences file that the three-argument setOrientation writes to.
	 */
	private static final String PREFS = "network_checker";
	private static NetworkChecker instance;
	/**
	 * Bound to the main looper, so the delayed flag clearing runs on the UI thread whichever
	 * thread called keepScreenOn.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The single pending timeout, shared by all activities, so a request from any screen replaces
	 * the earlier one.
	 */
	private static Runnable screenOnTimeout;

	/**
	 * Created lazily under the class lock; every other member is static.
	 */
	public static synchronized NetworkChecker getInstance() {
		if (instance == null) {
			instance = new NetworkChecker();
		}
		return instance;
	}

	/**
	 * A null context falls back to the application context. If that is also null, or the lookup
	 * throws, the result is null and every caller reports no connection.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			context = AppContext.getContext();
		}
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/** True when some network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only a connected wifi network gives true; a connected mobile network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the connection is a mobile (metered) network. */
	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** The external storage directory, or null when no card is mounted. */
	public static String getSdcardDir() {
		// Any state other than mounted, read-only included, yields null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = Environment.getExternalStorageDirectory();
		return dir == null ? null : dir.getAbsolutePath();
	}

	/**
	 * Fills a fresh DisplayMetrics from the default display, and the width and height helpers each
	 * call it anew.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getScreenWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	/** Pixels per dip of the device screen. */
	public static float getScale() {
		Context context = AppContext.getContext();
		if (context == null) {
			// With no application context the scale falls back to 1, so dp values pass through
			// unchanged.
			return 1f;
		}
		return context.getResources().getDisplayMetrics().density;
	}

	/** Scale of text on the device screen (pixels per sp). */
	public static float getFontScale() {
		Context context = AppContext.getContext();
		if (context == null) {
			return 1f;
		}
		return context.getResources().getDisplayMetrics().scaledDensity;
	}

	// ---- orientation ----

	/** The current orientation: 3 landscape, otherwise 2 portrait. */
	public static int getOrientation(Activity activity) {
		int o = activity.getResources().getConfiguration().orientation;
		// Square or undefined configurations also count as portrait, so the result is only ever 2
		// or 3, never 1.
		return o == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
	}

	public static void setOrientation(Activity activity, int orientation) {
		int requested;
		// For example, 2 gives PORTRAIT and 3 gives LANDSCAPE; 1 and any unknown value follow the
		// sensor.
		switch (orientation) {
		case 2:
			requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 3:
			requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default:
			requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		}
		activity.setRequestedOrientation(requested);
	}

	/** Applies the orientation and keeps it under the given key. */
	public static void setOrientation(Activity activity, int orientation, String key) {
		setOrientation(activity, orientation);
		SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Stores the value as given, including values outside 1..3; apply writes asynchronously.
		sp.edit().putInt(key, orientation).apply();
	}

	/** Read mode 1 auto, 2 portrait, 3 landscape. */
	public static void applyReadMode(Activity activity, int readMode) {
		// Read mode uses the same 1/2/3 scale as orientation, so it passes straight through.
		setOrientation(activity, readMode);
	}

	// ---- full screen ----

	/** Mode 2 shows the status bar; any other mode is full screen. */
	public static void applyScreenMode(Activity activity, int screenMode) {
		Window window = activity.getWindow();
		if (screenMode == 2) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// ---- brightness ----

	/** The window's own brightness (0..1), or -1 when the window follows the system. */
	public static float getWindowBrightness(Activity activity) {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	/** The system brightness as a fraction 0..1. */
	public static float getSystemBrightness(Activity activity) {
		try {
			int v = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			// The setting is on a 0..255 scale, so 128 gives about 0.502; any failure to read it
			// yields the midpoint 0.5.
			return v / 255f;
		} catch (Exception e) {
			return 0.5f;
		}
	}

	/** The brightness in effect: the window's own, else the system's (0..1). */
	public static float getBrightness(Activity activity) {
		float b = getWindowBrightness(activity);
		// Any negative window value means there is no override, so the system value is used.
		if (b < 0) {
			b = getSystemBrightness(activity);
		}
		return b;
	}

	public static boolean isAutoBrightness(Activity activity) {
		try {
			return Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			// A failed read counts as manual brightness.
			return false;
		}
	}

	/** Sets the window brightness in percent (1..100); -1 lets the system decide. */
	public static void setBrightness(Activity activity, int percent) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// A negative percent removes the override. Otherwise the value is clamped into 1..100: 150
		// becomes 1.0, and 0 becomes 0.01, never a fully dark window.
		if (percent < 0) {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			if (percent < 1) {
				percent = 1;
			}
			if (percent > 100) {
				percent = 100;
			}
			lp.screenBrightness = percent / 100f;
		}
		// The changed attributes must be set back on the window to take effect.
		activity.getWindow().setAttributes(lp);
	}

	// ---- screen on ----

	/** Keeps the screen on: for ever when millis is 0, otherwise for millis. */
	public static void keepScreenOn(final Activity activity, int mode, long millis) {
		final Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Cancels the earlier timeout after the flag is set, so a stale Runnable cannot clear the
		// flag this call just set.
		if (screenOnTimeout != null) {
			handler.removeCallbacks(screenOnTimeout);
			screenOnTimeout = null;
		}
		// Zero or negative millis leaves the flag on with no timeout.
		if (millis > 0) {
			screenOnTimeout = new Runnable() {
				@Override
				public void run() {
					// Clears the flag on the window captured by this call, that is, the window of
					// the activity that asked.
					window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			};
			handler.postDelayed(screenOnTimeout, millis);
		}
	}

	/** Gives the screen timeout back to the system, or keeps it on when timeout is 0 or less. */
	public static void restoreScreenTimeout(Activity activity, long timeout) {
		if (screenOnTimeout != null) {
			handler.removeCallbacks(screenOnTimeout);
			screenOnTimeout = null;
		}
		// A positive timeout goes through keepScreenOn, which sets the flag again and schedules
		// its clearing; zero or less clears the flag at once.
		if (timeout > 0) {
			keepScreenOn(activity, 0, timeout);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** Mode 2 and 3 keep the screen on for millis; other modes use the system timeout. */
	public static void setBacklightMode(Activity activity, int mode, long millis) {
		// For example, mode 2 with 300000 keeps the screen on for five minutes, while mode 3 with
		// 0 millis, or mode 1, clears the flag.
		if ((mode == 2 || mode == 3) && millis > 0) {
			keepScreenOn(activity, mode, millis);
		} else {
			restoreScreenTimeout(activity, 0);
		}
	}

	/** Timer mode 2: five minutes, 3: thirty minutes, others: system timeout. */
	public static void applyTimerMode(Activity activity, int timerMode) {
		// 300000 ms is five minutes and 1800000 ms is thirty. Any other mode gives 0, which
		// setBacklightMode sends to restoreScreenTimeout.
		long millis = timerMode == 2 ? 300000L : (timerMode == 3 ? 1800000L : 0L);
		setBacklightMode(activity, timerMode, millis);
	}

	/** 1 keeps the screen on while the window shows, 0 uses the system timeout. */
	public static void applyKeepScreenOn(Activity activity, int keepScreenOn) {
		if (keepScreenOn == 1) {
			// A millis of 0 posts no timeout, so the flag stays on until restoreScreenTimeout or
			// another call clears it.
			keepScreenOn(activity, 0, 0);
		} else {
			restoreScreenTimeout(activity, 0);
		}
	}
}
