/*
 * Reads app and device facts through the application context and opens this app's store page. The
 * version lookups fall back to "" or 0 if the package info is not found. The two store helpers
 * share one intent builder and resolve the intent before they rely on it.
 */
package com.zh.base.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zh.base.AppContext;

public class DeviceUtils {

	public static String getAppVersionName() {
		String name ="";
		try {
			name = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	public static int getAppVersionCode() {
		int code = 0;
		try {
			code = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) AppContext.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays "" if the telephony call throws, for example when the phone-state permission is
		// not granted.
		String id = "";
		try {
			id = tm.getDeviceId();
		} catch (Exception ex) {
			// do nothing
		}

		return id;
	}

	/**
	 * The market page of this app, for rating it.
	 */
	private static Intent appMarketIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * True when an app market is installed that can show this app's page.
	 */
	public static boolean shouldShowRate(Context context) {
		return context.getPackageManager().resolveActivity(appMarketIntent(context), 0) != null;
	}

	/**
	 * Opens this app's page in the app market; does nothing when no market is installed.
	 */
	public static void openAppMarket(Context context) {
		Intent intent = appMarketIntent(context);
		// Resolving first avoids ActivityNotFoundException on devices that have no market app.
		if (context.getPackageManager().resolveActivity(intent, 0) != null) {
			context.startActivity(intent);
		}
	}
}
