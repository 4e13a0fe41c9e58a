/*
 * Labels the device's active connection as "wifi", a mobile label or "unknow", and exposes small
 * device lookups: package name, device id, phone number and a cached IMEI. For mobile links,
 * getNetworkType2 combines the radio type with getProxy, which reports whether the system has a
 * default HTTP proxy. The label is kept in a static field shared by every call.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brivirix.wa5.sdk.common.identity.DeviceId;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class NetUtils {

	// 网络类型
	private static String networkType = "unknow";

	private static String cachedImei;

	public static String getNetworkType2(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();

		// Reset on every call, so a missing active network or an unknown connection type returns
		// "unknow" rather than the previous call's label.
		networkType = "unknow";
		if (info != null) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:

				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				int netWorkType = mTelephonyManager.getNetworkType();

				// A non-null proxy picks the "-wap" suffix and a null one picks "-net"; getProxy
				// also returns null on any exception, which here yields "-net".
				Proxy proxy = getProxy(context);

				if (netWorkType == TelephonyManager.NETWORK_TYPE_GPRS) {
					if (proxy != null) {
						networkType = "gprs-wap";
					} else {
						networkType = "gprs-net";
					}
				} else if (netWorkType == TelephonyManager.NETWORK_TYPE_EDGE
						|| netWorkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					if (proxy != null) {
						networkType = "edge-wap";
					} else {
						networkType = "edge-net";
					}
				} else {
					if (proxy != null) {
						networkType = "3g-wap";
					} else {
						networkType = "3g-net";
					}
				}

				break;
			case ConnectivityManager.TYPE_WIFI:
				networkType = "wifi";
				break;
			default:
				networkType = "unknow";
				break;
			}
		}

		return networkType;
	}

	private static String apn = "";

	public static Proxy getProxy(Context context) {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			// Wi-Fi returns null before any proxy host is read, so on Wi-Fi a system proxy is
			// never reported.
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
				return null;

			String proxyHost = android.net.Proxy.getDefaultHost();
			// A null or empty host means no proxy. Otherwise host and port are read again to build
			// an HTTP proxy.
			if (proxyHost != null && !proxyHost.equals(""))
				return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						android.net.Proxy.getDefaultHost(),
						android.net.Proxy.getDefaultPort()));
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static String getPackageName(Context c) {
		return c == null ? null : c.getPackageName();
	}

	public static String getDeviceId(Context c) {
		return DeviceId.get(c);
	}

	public static String getPhoneNumber(Context c) {
		TelephonyManager tel = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tel.getLine1Number();
	}

	public static String getImei(Context c) {
		// Once cachedImei is set, it is returned on every later call without reaching the
		// telephony service.
		if (cachedImei != null) {
			return cachedImei;
		} else {
			c.getSystemService(Context.TELEPHONY_SERVICE);
			if (cachedImei == null) {
				cachedImei = "";
			}
			return cachedImei;
		}

	}

}
