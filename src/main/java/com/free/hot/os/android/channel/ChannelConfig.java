/*
 * Reads the build's channel name through the Umeng analytics config.
 */
package com.free.hot.os.android.channel;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

/** The distribution channel the app was built for, as the manifest's UMENG_CHANNEL names it. */
public class ChannelConfig {

    public static String getChannelId(Context context) {
        String channel = AnalyticsConfig.getChannel(context);
        // Gives the empty string instead of null when no channel is found, so callers need no null
        // check.
        return channel == null ? "" : channel;
    }
}
