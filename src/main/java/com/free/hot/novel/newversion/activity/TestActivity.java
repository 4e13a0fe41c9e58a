/*
 * Builds one scrollable TextView in code that lists the server base from ServerSetting and the app
 * version, device model, Android version and device id from DeviceUtils.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.free.hot.novel.newversion.api.ServerSetting;
import com.zh.base.thread.DeviceUtils;

/**
 * 测试用界面: shown from the settings page in debug builds only; lists the server this build talks
 * to and the app and device it runs on.
 */
public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        // 16 dp turned into pixels; on a display density of 3.0 the padding is 48 px on every
        // side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        info.setPadding(pad, pad, pad, pad);
        // serverUrl is read when the screen opens, so it shows the base as left by the last
        // ServerSetting.apply().
        info.setText("server: " + ServerSetting.serverUrl
                + "\nversion: " + DeviceUtils.getAppVersionName() + " (" + DeviceUtils.getAppVersionCode() + ")"
                + "\ndevice: " + DeviceUtils.getDeviceModel() + ", Android " + DeviceUtils.getOsVersion()
                + "\ndevice id: " + DeviceUtils.getDeviceId());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(info);
        setContentView(scroll);
    }
}
