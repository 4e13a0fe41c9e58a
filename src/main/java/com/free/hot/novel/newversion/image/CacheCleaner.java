/*
 * Deletes reader cache files on background AsyncTasks. clearCache empties the reader cache and
 * temp directories, then shows a completion toast on the main thread. clearBookCache removes only
 * one book's chapter files and reports nothing.
 */
package com.free.hot.novel.newversion.image;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.readermodule.ReaderPathManager;
import com.zh.base.readermodule.storage.FileUtils;

import java.io.File;

public class CacheCleaner {
	
	public static void clearCache() {
		new CleanCacheTask().execute();
	}

	private static void clearReaderDirs() {
		// 在后台删除所有与阅读器相关的缓存文件
		deleteDirContents(ReaderPathManager.cachePath);
		deleteDirContents(ReaderPathManager.tempPath);
	}
	
	/**
	 * Only the entries inside dirPath are deleted; the directory itself stays. A missing directory
	 * is skipped.
	 */
	private static void deleteDirContents(String dirPath) {
		File dir = new File(dirPath);
		if (dir != null && dir.exists()) {
			File[] subFiles = dir.listFiles();
			for (File subFile : subFiles) {
				FileUtils.delete(subFile);
			}
		}
	}
	
	public static void clearBookCache(final long bookId) {
	
		new AsyncTask<Integer, Integer, String>() {

			@Override
			protected String doInBackground(Integer... params) {
				// 清除指定book id的缓存文件
				ReaderPathManager.getInstance();
				String bookCacheDirPath = ReaderPathManager.getBookCacheDir(bookId);
				File bookCacheDir = new File(bookCacheDirPath);
				// A missing cache directory or a failed listing ends the task quietly, since there
				// is nothing to delete.
				if (bookCacheDir == null || !bookCacheDir.exists()) {
					return null;
				}
				File[] allBookFiles = bookCacheDir.listFiles();
				if (allBookFiles == null) {
					return null;
				}
				for (File bookFile : allBookFiles) {
					if (bookFile!= null && bookFile.exists()) {
						String name = bookFile.getName();
						ReaderPathManager.getInstance();
						// Files are matched by the chapter file suffix, so other files in the
						// book's cache directory are kept.
						if (name.endsWith(ReaderPathManager.getChapterFileSuffix())) {
							bookFile.delete();
						}
					}
				}
				return "";
			}
			
		}.execute();
	}
	
	static class CleanCacheTask extends AsyncTask<Integer, Integer, String> {

		public CleanCacheTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			clearReaderDirs();
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		/**
		 * The result string is not consulted. Each run that reaches onPostExecute shows the toast,
		 * using the application context because the task holds no activity.
		 */
		protected void showResult(String result) {
			Toast.makeText(AppContext.getContext(), 
					AppContext.getContext().getString(R.string.toast_setting_clean_end_cache),
					Toast.LENGTH_SHORT).show();
		}

	}
	

}
