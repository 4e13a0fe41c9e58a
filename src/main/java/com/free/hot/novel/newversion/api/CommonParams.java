/*
 * Adds a fixed set of device and app parameters plus the current user token to outgoing requests,
 * either as URL query parameters or as JSON fields. The shared values are read once into a static
 * map when the class loads, while the token is read from UserManager on every call. In both forms,
 * a key the caller has already set to a non-empty value is left alone, so request-specific values
 * take priority.
 */
package com.free.hot.novel.newversion.api;

import android.net.Uri;
import android.text.TextUtils;

import com.free.hot.accountsystem.manager.UserManager;
import com.umeng.analytics.AnalyticsConfig;
import com.zh.base.AppContext;
import com.zh.base.thread.DebugUtils;
import com.zh.base.thread.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求 通用的请求参数封装类
 */
public class CommonParams {

    /**
     * Filled once by the static block, so later changes to the version, channel or device values
     * are not picked up.
     */
    private static HashMap<String, String> commonParams = new HashMap<>();

    static {
        commonParams.put("ak", "android");
        commonParams.put("vsn", String.valueOf(DeviceUtils.getAppVersionCode()));
        commonParams.put("chn", AnalyticsConfig.getChannel(AppContext.getContext()));
        commonParams.put("phonemodel", DeviceUtils.getDeviceModel());
        commonParams.put("imei", DeviceUtils.getDeviceId());
        commonParams.put("releaseVersion", DeviceUtils.getOsVersion());
    }

    public static String appendCommonParams(Uri.Builder builder) {
        // HashMap order is unspecified, so the order of these keys in the query may vary. Each key
        // rebuilds the Uri to check whether that key is already present.
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            if (TextUtils.isEmpty(builder.build().getQueryParameter(entry.getKey()))) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        appendToken(builder);

        return builder.build().toString();
    }

    private static void appendToken(Uri.Builder builder) {
        if (TextUtils.isEmpty(builder.build().getQueryParameter("tk"))) {
            builder.appendQueryParameter("tk", UserManager.getInstance().getToken());
        }
    }


    public static void appendCommonParams(JSONObject object) throws JSONException {
        if (object != null) {

            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                // optString returns an empty string for a missing key, so absent and empty keys
                // are both filled.
                if (TextUtils.isEmpty(object.optString(entry.getKey()))) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }
            appendToken(object);
            appendImei(object);
        }
    }

    private static void appendToken(JSONObject object) throws JSONException {
        if (TextUtils.isEmpty(object.optString("tk"))) {
            object.put("tk", UserManager.getInstance().getToken());
        }
    }

    private static void appendImei(JSONObject object) throws JSONException {
        // In debug builds, it is always overwritten with DebugUtils.debugFlag(), even when the
        // caller set it.
        if (DebugUtils.isDebug()) {
            object.put("it", DebugUtils.debugFlag());
        }
    }
}
