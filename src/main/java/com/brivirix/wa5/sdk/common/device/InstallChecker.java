/*
 * Reports whether a package is installed by asking the PackageManager for its info; a null context
 * or name, or a NameNotFoundException, gives false.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an app is installed on the device.
 */
public class InstallChecker {

	public static boolean isInstalled(Context c, String packageName) {
		if (c == null || packageName == null) {
			return false;
		}
		try {
			c.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
