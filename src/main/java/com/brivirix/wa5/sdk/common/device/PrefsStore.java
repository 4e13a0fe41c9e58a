/*
 * Stores two values in separate private preference files: an int tag that defaults to 1 and a
 * version code string with a fixed default. Each write uses commit, which saves synchronously
 * before returning.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置的简单保存
 * 
 */
public class PrefsStore {

	private static PrefsStore instance;

	public static PrefsStore getInstance() {
		// The lazy creation has no lock, so simultaneous first calls may each create an instance.
		// The class holds no state, so this changes no results.
		if (instance == null)
			instance = new PrefsStore();

		return instance;
	}

	/**
	 * 获得tag,默认为1
	 */
	public int getTag(Context c){
		SharedPreferences sp = c.getSharedPreferences("apz_tag", Context.MODE_PRIVATE);
		return sp.getInt("tag", 1);
	}
	public void setTag(Context c, int tag){
		SharedPreferences sp = c.getSharedPreferences("apz_tag", Context.MODE_PRIVATE);
		SharedPreferences.Editor le = sp.edit();
		le.putInt("tag", tag).commit();
	}
	
	//保存VersionCode
	public void setVersionCode(Context c, String versionCode){
		SharedPreferences.Editor le = c.getSharedPreferences("apz_versioncode", Context.MODE_PRIVATE).edit();
		le.putString("versionCode", versionCode).commit();
	}

	//获取VersionCode
	public String getVersionCode(Context c){
		SharedPreferences sp = c.getSharedPreferences("apz_versioncode", Context.MODE_PRIVATE);
		return sp.getString("versionCode", "2017091812");
	}

}
