/*
 * Thin pass-through to the analytics agent; both methods drop the event without error when the
 * context is null, so callers need no check of their own.
 */
package com.free.hot.os.android.net.download;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts user actions (reader menu, shelf messages) as Umeng analytics events.
 */
public class EventStatistics {

	/** One occurrence of the event. */
	public static void track(Context context, String eventId) {
		if (context != null) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	/** One occurrence of the event with a label, such as the id of what was tapped. */
	public static void onEvent(Context context, String eventId, String label) {
		if (context != null) {
			MobclickAgent.onEvent(context, eventId, label);
		}
	}
}
