/*
 * Builds a Toast whose view is a TextView styled here, with white centred text on a rounded
 * background with padding, and returns it unshown.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts with their own text view (id android.R.id.message), so callers can reach and adjust the
 * text (gravity, size) before showing; made but not shown.
 */
public final class ToastUtil {
	private ToastUtil() {
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// Falls back to the given context only when there is no application context, so the toast
		// is normally not tied to an activity.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		float density = app.getResources().getDisplayMetrics().density;
		TextView message = new TextView(app);
		message.setId(android.R.id.message);
		message.setText(text);
		message.setTextColor(Color.WHITE);
		message.setTextSize(15);
		message.setGravity(Gravity.CENTER);
		// Padding of 16 dp left and right and 10 dp top and bottom, converted to pixels by
		// density.
		int h = (int) (16 * density), v = (int) (10 * density);
		message.setPadding(h, v, h, v);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC333333);
		bg.setCornerRadius(6 * density);
		message.setBackground(bg);

		// Duration examples for the mapping below: 3000 or LENGTH_LONG gives a long toast; 2000,
		// 1500 or LENGTH_SHORT gives a short one.
		Toast toast = new Toast(app);
		toast.setView(message);
		// Toast takes only its two lengths; a length in milliseconds counts as short up to 2 s.
		toast.setDuration(duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		return toast;
	}
}
