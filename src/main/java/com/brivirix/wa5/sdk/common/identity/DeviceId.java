/*
 * Returns ANDROID_ID when the system gives a non-empty one; otherwise it reads, or on first use
 * creates, a 32-character hex UUID under "deviceId" in the private "apz_device" preferences. A
 * null context gives null.
 */
package com.brivirix.wa5.sdk.common.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id of this device: the system's ANDROID_ID, or else an id made once and kept in the
 * preferences.
 */
public class DeviceId {

	public static String get(Context c) {
		if (c == null) {
			return null;
		}
		String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = c.getSharedPreferences("apz_device", Context.MODE_PRIVATE);
		id = sp.getString("deviceId", null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so a second call finds the same id.
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}
}
