/*
 * Reads device facts from platform services: the line number or SIM serial, the device ID, the
 * Wi-Fi MAC, and the screen size. It also has a helper that trims a phone string to its last
 * eleven characters. The methods share no state and may be called in any order.
 */
package com.free.hot.os.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	
	
	public static String getPhoneNumber(Context context)
	{
		String phoneNum = "";
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneNum = telephonyManager.getLine1Number();
		// When the line number is null or blank, the SIM serial number is returned instead, so the
		// result is not always a phone number.
		if(phoneNum == null || phoneNum.trim().equals(""))
			phoneNum = telephonyManager.getSimSerialNumber();
		
		return phoneNum;
		
	}
	
	public static String getDeviceId2(Context context) {
		String id = null;
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		id = telephonyManager.getDeviceId();
		
		 // Blank IDs are turned into null, so callers only need to test for null.
		 if (id == null || id.trim().equals("")) {
			id = null;
		}
		return id;
	}
	
	public static String getScreenResolution(Context context)
	{
		// Height comes first: a display 1920 pixels tall and 1080 wide yields "1920x1080".
		return String.valueOf(context.getResources().getDisplayMetrics().heightPixels) + "x" + String.valueOf(context.getResources().getDisplayMetrics().widthPixels); 
	}
	
	public static String getMacAddress3(Context context) {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			if (mac == null || mac.trim().equals("")) {
				mac = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure getting the Wi-Fi service or connection info gives null, the same as a
			// blank address.
			mac = null;
		}
		return mac;
	}
	
	public static String lastElevenDigits(String phoneNum) {
		if (CommonUtil.isEmpty(phoneNum)) {
			phoneNum = "";
		} else {
			int len = phoneNum.length();
			// A string of 11 or more characters keeps only its trailing 11, so a 14-character
			// string loses its first three. Shorter values pass through unchanged, and null or
			// empty input becomes "".
			if (len > 10) {
				phoneNum = phoneNum.substring(len - 11, len);
			}
		}

		return phoneNum;

	}
	
}
