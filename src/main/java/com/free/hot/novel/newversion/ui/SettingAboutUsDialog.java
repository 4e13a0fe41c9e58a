/*
 * Builds and shows the about dialog right in the constructor, filling the message format with the
 * app label and the package's versionName.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.ikan.novel.R;

/**
 * "About us" dialog of the settings page: the app's name and version. Shown when created.
 */
public class SettingAboutUsDialog {

    public SettingAboutUsDialog(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        // A null versionName becomes an empty string in the message; the OK button has no listener
        // and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.setting_about_us)
                .setMessage(activity.getString(R.string.setting_about_us_message, appName, version == null ? "" : version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
