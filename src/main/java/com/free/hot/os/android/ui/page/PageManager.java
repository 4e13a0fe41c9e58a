package com.free.hot.os.android.ui.page;

import android.app.Activity;

import com.free.hot.os.android.util.ActivityStack;

/**
 * Where the page screens (XBasePage) find the activity that hosts them: the activity on top of
 * the app's activity stack.
 */
public class PageManager {

    private static PageManager instance;

    private PageManager() {
    }

    public static synchronized PageManager getInstance() {
        if (instance == null) {
            instance = new PageManager();
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return ActivityStack.getInstance().getTop();
    }
}
