/*
 * Reads and writes string values in one private shared-preferences file, named by the app_name
 * string resource, so both methods see the same store. A value written by setAppPref is what
 * getAppPref returns for that key.
 */
package com.free.hot.os.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.R;

public class AppPrefs {

    public static String getAppPref(Context context, String key) {
        String ret = "";

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CommonUtil.getString(R.string.app_name), Context.MODE_PRIVATE);
        if(!CommonUtil.isNull(sharedPreferences)) {
            ret = sharedPreferences.getString(key, "");
            // Anything CommonUtil.isEmpty rejects becomes "", so callers get the empty string both
            // for a missing key and for a stored empty value.
            if(CommonUtil.isEmpty(ret)) {
                ret = "";
            }
        }

        return ret;
    }

    public static void setAppPref(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CommonUtil.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes to disk before returning; its boolean result is ignored.
        editor.commit();
    }
}
