/*
 * Contract of one share channel: register comes before share, and unregister ends its use.
 * getChannel gives the name that the listener callbacks report.
 */
package com.zalratec.app.share;

import android.app.Activity;

/**
 * One share channel: register binds it to an activity, share sends one ShareData through it and
 * reports to the listener, unregister releases it.
 */
public interface ShareHandler {

    void register(Activity activity);

    void share(ShareData shareData, ShareListener listener);

    void unregister();

    String getChannel();
}
