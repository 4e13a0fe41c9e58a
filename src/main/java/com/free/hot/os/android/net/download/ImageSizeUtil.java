/*
 * Scales an image's height to the screen width read from the application context's display
 * metrics.
 */
package com.free.hot.os.android.net.download;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.zh.base.AppContext;

/**
 * Heights for images shown across the full screen width, keeping their aspect ratio.
 */
public class ImageSizeUtil {

	private static int screenWidth() {
		Context context = AppContext.getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** The height of an image of width x height drawn across the screen width. */
	public static int computeHeight(int width, int height) {
		if (width <= 0) {
			return height;
		}
		// The product is taken as long so large sizes cannot overflow int. Example: screen 1080,
		// image 600 by 400 gives 1080 * 400 / 600 = 720.
		return (int) ((long) screenWidth() * height / width);
	}

	/** The height of the drawable resource drawn across the screen width. */
	public static int computeDrawableHeight(int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixel memory is used; a failed decode leaves the
		// sizes at or below zero and WRAP_CONTENT is returned.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(AppContext.getContext().getResources(), resId, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		return computeHeight(opts.outWidth, opts.outHeight);
	}
}
