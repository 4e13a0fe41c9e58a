/*
 * Static factory for intents that leave the app: the general system settings, the wireless
 * settings and the device's home screen.
 */
package com.free.hot.os.android.util;

import android.content.Intent;
import android.provider.Settings;

/** Intents to screens outside the app. */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** The system settings. */
    public static Intent createSettingsIntent() {
        return new Intent(Settings.ACTION_SETTINGS);
    }

    /** The system's network (wireless) settings. */
    public static Intent createNetworkSettingsIntent() {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    }

    /** The device's home screen. */
    public static Intent createDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home intent start from a context that is not an activity, and puts
        // home in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
