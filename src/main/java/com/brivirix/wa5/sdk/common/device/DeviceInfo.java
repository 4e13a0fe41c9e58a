/*
 * Builds a new HashMap on every call with seven header values: four from NetUtils, the device
 * model and OS release from Build, and the version code kept in PrefsStore. Callers get their own
 * map and may change it freely.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The request headers that describe this device and app to the pay server.
 */
public class DeviceInfo {

	public static Map<String, String> getHeaders(Context c) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("imei", NetUtils.getImei(c));
		headers.put("deviceId", NetUtils.getDeviceId(c));
		headers.put("net", NetUtils.getNetworkType2(c));
		headers.put("packageName", NetUtils.getPackageName(c));
		headers.put("model", Build.MODEL);
		headers.put("osVersion", Build.VERSION.RELEASE);
		headers.put("versionCode", PrefsStore.getInstance().getVersionCode(c));
		return headers;
	}
}
