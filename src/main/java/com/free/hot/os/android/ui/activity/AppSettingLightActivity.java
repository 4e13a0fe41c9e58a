package com.free.hot.os.android.ui.activity;

/**
 * The settings screen the reader opens on Meizu devices; the same page as AppSettingActivity.
 */
public class AppSettingLightActivity extends AppSettingActivity {
}
