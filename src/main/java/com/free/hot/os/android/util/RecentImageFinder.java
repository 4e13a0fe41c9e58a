/*
 * Queries the external image store for JPEG or PNG entries added in the last ten minutes, sorted
 * newest first, and returns the file path of the first row. The context passed to the constructor
 * supplies the content resolver for each query.
 */
package com.free.hot.os.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/** 此类用于查询最近十分钟内新增的图片并返回最新一张的路径
 * 
 */
public class RecentImageFinder {

	private Context context;

	public RecentImageFinder(Context context) {
		this.context = context;
	}

	public String findRecentImagePath() {
		ContentResolver cr = context.getContentResolver();
		// The cutoff is now minus 600000 ms (ten minutes). DATE_ADDED is stored in seconds, hence
		// the division by 1000.
		final long lastIntervals = System.currentTimeMillis() - 1 * 10 * 60 * 1000;
		final long lastTime = lastIntervals / 1000L;
		String selection = "(" + MediaStore.Images.Media.MIME_TYPE + "='"
				+ "image/jpeg" + "' OR " + MediaStore.Images.Media.MIME_TYPE
				+ "='" + "image/png" + "') AND " + MediaStore.Images.Media.DATE_ADDED
		+ " >  " + lastTime ;

		// Sorting newest first means the first row is the answer, so the loop below reads only one
		// row.
		String sortOrder = MediaStore.Images.Media.DATE_ADDED + ' ' + "DESC";

		String filePath = null;
		String[] projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, };

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, null, sortOrder);
		// A null cursor or an empty result leaves filePath null.
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				filePath = cursor.getString(dataColumn);
				break;//第一张是最新照片
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return filePath;
	}

	
}
