/*
 * Decides whether today's first automatic upgrade check should run, using a day key stored in
 * preferences. The check also records the key, so it returns true at most once per key and false
 * on later calls.
 */
package com.free.hot.novel.newversion.image;

import android.text.TextUtils;

import com.zh.base.thread.Logger;
import com.zh.base.thread.PrefsHelper;

import java.util.Calendar;

public class UpgradeChecker {
	
	// 每天只自动进行第一次更新操作 
	public static boolean checkFirstUpgradeToday() {
		String today = todayKey();
		String lastDate = loadUpgradeDate();
		Logger.logRawInfo("tstup", "upgrade==4=0="+today + " lastDate=" + lastDate);
		if (TextUtils.equals(lastDate, today)) {
			return false;
		} else {
			// On the first call for a new key, it also sets the daily message dialog flag to true.
			saveUpgradeDate(today);
			PrefsHelper.getInstance().putBoolean("TODAY_IS_SHOW_DAILY_MESSAGE_DIALOG", true);
			return true;
		}
	}
	
	/**
	 * Concatenates the year, the zero-based month and the day of the month without separators.
	 */
	private static String todayKey() {
		Calendar calendar = Calendar.getInstance();
		int y= calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DATE);
		StringBuffer sf = new StringBuffer().append(y).append(m).append(d);
		return sf.toString();
	}
	
	private static void saveUpgradeDate(String date) {
		PrefsHelper.getInstance().putString("FIRST_AUTO_UPGRADE_APP_TODAY", date);
	}
	
	private static String loadUpgradeDate() {
		return PrefsHelper.getInstance().getString("FIRST_AUTO_UPGRADE_APP_TODAY", null);
	}
}
