/*
 * Holds one main-looper Handler for the whole process. It also wraps resource and view calls that
 * changed across platform versions, using the newer method where the SDK level has it and the
 * older one otherwise.
 */
package com.zh.base.thread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The main-thread Handler shared by the app, and small view helpers that pick the API call the
 * running platform version offers.
 */
public class MainHandler {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private MainHandler() {
	}

	public static Handler getInstance() {
		return handler;
	}

	public static int getColor(Context context, int colorId) {
		// Context.getColor exists from API 23 and Context.getDrawable from 21; below those levels
		// the Resources forms are used.
		if (Build.VERSION.SDK_INT >= 23) {
			return context.getColor(colorId);
		}
		return context.getResources().getColor(colorId);
	}

	public static Drawable getDrawable(Context context, int drawableId) {
		if (Build.VERSION.SDK_INT >= 21) {
			return context.getDrawable(drawableId);
		}
		return context.getResources().getDrawable(drawableId);
	}

	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Shows the dialog only while the activity can still hold a window.
	 */
	public static void showDialog(Activity activity, Dialog dialog) {
		if (activity == null || dialog == null || activity.isFinishing()) {
			return;
		}
		// Activity.isDestroyed exists only from API 17, so below that level only the finishing
		// check guards. A dialog shown for a finished activity has no window to attach to.
		if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
			return;
		}
		// A dialog that is already showing is left alone, so repeated calls show it once.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
