/*
 * Builds intents that open the user info screen with a tab number carried under EXTRA_TAB.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.free.hot.novel.newversion.activity.UserInfoActivity;

/**
 * The user center of the legacy store: opened as the user page of the app (UserInfoActivity), at
 * the tab a caller names.
 */
public final class UserOSActivity {
    /**
     * The extra key under which getUserCenterIntent stores the tab number.
     */
    public static final String EXTRA_TAB = "tab";

    private UserOSActivity() {
    }

    public static Intent getUserCenterIntent(Context context, int tab) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        return intent;
    }
}
