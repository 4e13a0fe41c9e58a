/*
 * Decodes image files in two passes: the first reads only the size, and the second decodes with a
 * power-of-two sample size that keeps the bitmap no smaller than the target. An out-of-memory
 * failure becomes null. The upload compresses a bitmap to JPEG, base64-encodes it and posts it
 * with the user id through the account API client.
 */
package com.free.hot.os.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Decoding pictures at a size that fits (screen, cover, upload), and sending a comment screenshot.
 */
public final class BitmapUtil {
	private BitmapUtil() {
	}

	/** A picture file decoded no larger than the screen; null when it can't be read. */
	public static Bitmap loadBitmap(Context context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return decodeBitmap(path, dm.widthPixels, dm.heightPixels);
	}

	/** A picture file decoded with the largest power-of-two sampling that keeps it at least w x h. */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		if (StringUtils.isEmpty(path))
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The bounds pass fills only outWidth and outHeight and allocates no pixels. An
			// unreadable file leaves them non-positive, which gives a sample size of 1.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** A drawable resource decoded as a bitmap; null when it can't be. */
	public static Bitmap decodeResource(Resources res, int resId) {
		try {
			return BitmapFactory.decodeResource(res, resId);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int sampleSize(int outWidth, int outHeight, int width, int height) {
		int sample = 1;
		if (outWidth <= 0 || outHeight <= 0 || width <= 0 || height <= 0)
			return sample;
		// Doubles only while a further halving still covers the target in both directions. For
		// 4000x3000 aimed at 1080x720, sample 2 gives 2000x1500, but 4000/4=1000 is below 1080, so
		// the result is 2.
		while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height)
			sample *= 2;
		return sample;
	}

	/**
	 * Sends the screenshot of a five-star comment (JPEG, base64 in the "img" field) with the user
	 * id to the comment-reward address; the callback gets the server's answer.
	 */
	public static void uploadPerfectComment(Context context, Bitmap bitmap, String userId,
			ResultCallback callback) {
		// When the bitmap is null or no reward address is built, nothing is sent and the callback
		// is never called.
		String url = KJApplicationInfo.nbsApi.buildFiveStarsUrl(context);
		if (bitmap == null || StringUtils.isEmpty(url))
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", userId == null ? "" : userId);
		// NO_WRAP keeps the base64 text on a single line for the form field.
		params.put("img", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		new NBSApiExecuter(context).requestAsync(url, params, null, callback);
	}
}
