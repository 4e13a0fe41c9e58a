package com.free.hot.os.android.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.StringUtils;

/**
 * Shares a page (title and address) or a text, with an optional picture, through the apps the
 * system offers for sending.
 */
public final class ShareManager {
	private static ShareManager instance;

	public static synchronized ShareManager getInstance() {
		if (instance == null)
			instance = new ShareManager();
		return instance;
	}

	/**
	 * @param text    text to send; null sends the title
	 * @param image   picture to send with it, or null
	 * @param withUrl whether the page address is added to the text
	 */
	public void share(Activity activity, String text, Bitmap image, boolean withUrl, String url,
			String title) {
		if (activity == null)
			return;
		StringBuilder body = new StringBuilder();
		body.append(StringUtils.isEmpty(text) ? (title == null ? "" : title) : text);
		if (withUrl && !StringUtils.isEmpty(url)) {
			if (body.length() > 0)
				body.append(' ');
			body.append(url);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		intent.setType("text/plain");
		if (image != null) {
			String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image,
					title, null);
			if (path != null) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
				intent.setType("image/*");
			}
		}
		try {
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			ToastUtil2.show(activity, "没有可用的分享方式");
		}
	}
}
