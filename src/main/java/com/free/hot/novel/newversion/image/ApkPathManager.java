/*
 * Hands out APK file paths under a hidden folder on external storage. It first removes any
 * existing file at that path, so a new download starts from an empty slot.
 */
package com.free.hot.novel.newversion.image;

import android.os.Environment;

import java.io.File;

public class ApkPathManager {

	private static final ApkPathManager instance = new ApkPathManager();
	private static final String apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.IKanHotNovel/apk";
	
	public static ApkPathManager getInstance() {
		return instance;
	}

	public String getApkPath(String time) {
		// For time "123" the result ends in "/.IKanHotNovel/apk/ikanhotnovel_123.apk".
		String apkPath = String.format("%s/%s_%s.apk", apkDir, "ikanhotnovel", time);
		File apkFile = new File(apkPath);
		if (apkFile.exists()) {
			apkFile.delete();// 先删除指定路径的apk
		}
		return apkPath;
	}
}
