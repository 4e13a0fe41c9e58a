/*
 * Reads the installed app's version name from the package manager of the global app context; a
 * null context, a failed lookup or a null name all give an empty string.
 */
package com.free.hot.os.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zh.base.AppContext;

/** Facts about the installed app. */
public class AppInfoUtil {

    /** The app's version name, "" when it cannot be read. */
    public static String getVersion() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        try {
            // Flags 0 asks for no extra package details, since only versionName is used.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
