/*
 * Keeps the last toast in a static field and cancels it before making the next one. Calls from
 * other threads are first moved onto the main looper, so the field is only read and written there.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages on screen. One toast at a time: a new one replaces the one still showing.
 * Durations are in milliseconds or Toast.LENGTH_SHORT/LENGTH_LONG.
 */
public class ToastUtil2 {

	private static Toast toast;

	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT, 0);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT, 0);
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration, 0);
	}

	public static void show(final Context context, final CharSequence text, final int duration, final int gravity) {
		// A null context or text shows nothing, though the resId overloads need a non-null context
		// to read the string first.
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, text, duration, gravity);
				}
			});
			return;
		}
		cancel();
		// Example: 2000 or more, or LENGTH_LONG, gives a long toast; 1500 or LENGTH_SHORT gives a
		// short one.
		toast = Toast.makeText(context.getApplicationContext(), text,
				duration == Toast.LENGTH_LONG || duration >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// A gravity of 0 keeps the toast's default placement.
		if (gravity != 0) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
