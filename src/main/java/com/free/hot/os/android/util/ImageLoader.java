/*
 * Wraps Glide for one context: displayImage starts an asynchronous load of a URL into an
 * ImageView. Null views and empty URLs are skipped, so the view keeps the image it already has.
 */
package com.free.hot.os.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads pictures from their addresses into image views for one screen (through Glide, tied to the
 * screen's context so loads stop with it).
 */
public class ImageLoader {
	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/** Shows the picture at url in view; an empty url leaves the view as it is. */
	public void displayImage(ImageView view, String url) {
		if (view == null || StringUtils.isEmpty(url))
			return;
		Glide.with(context).load(url).into(view);
	}
}
