/*
 * Starts an intent from any context. It adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity, since such a context has no task of its own to start into. A null context or intent
 * does nothing.
 */
package com.free.hot.novel.newversion.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen from any context: from an Activity as a normal start, from another context
 * (application, service) in a new task.
 */
public class ActivityLauncher {

    public static void start(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // The flag is added to the caller's intent object itself and stays on it after the
            // call.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
