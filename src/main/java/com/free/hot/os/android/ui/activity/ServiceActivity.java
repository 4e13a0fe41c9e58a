/*
 * Handles URIs with host bookshelf and port 1977, whose path /add, /view or /del chooses the
 * action, and finishes with RESULT_OK whenever host and port match. Anything else, or any
 * Exception or Error such as a URI with no data, host or query, ends with RESULT_CANCELED.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserAnalyticsService;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.ui.page.ReaderLauncher;

public class ServiceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Uri locationData = getIntent().getData();
			// substring(3) drops the first three characters of the query, so "id=42" passes "42".
			// An unknown path still returns RESULT_OK.
			if (locationData.getHost().equalsIgnoreCase("bookshelf") && locationData.getPort() == 1977) {
				// 如果是添加历史记录，我们就从intent的参数上获取所有要添加的历史记录里的内容
				if (locationData.getPath().equalsIgnoreCase("/add"))
					addBookmark(locationData.getQuery().substring(3));
				else if (locationData.getPath().equalsIgnoreCase("/view"))
					enableExitToDesktop(locationData.getQuery().substring(3));
				else if (locationData.getPath().equalsIgnoreCase("/del"))
					deleteBookmark(locationData.getQuery().substring(3));
				setResult(RESULT_OK);
				finish();
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error err) {
			err.printStackTrace();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private void enableExitToDesktop(String query) {
		try {
			// The flag is set before the reader opens, and it stays set even if the open throws.
			KJApplicationInfo.exitToDesktop = true;
			// the shortcut opens its book in the reader, at its kept place; Back from there goes to the desktop
			ReaderLauncher.open(this, query, -1L, 102);
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error err) {
			err.printStackTrace();
		}
	}

	private void deleteBookmark(String query) {
		DialogHelper.removeFromHistory(this, query);
	}

	private void addBookmark(String query) {
		// a book uploaded over Wi-Fi: into the history and onto the shelf, as the import does
		ReadHistoryData.getInstance().addFileToBookShelf(this, query);
	}

	/**
	 * onResume and onPause bracket the visible period for UserAnalyticsService.
	 */
	protected void onPause() {
		super.onPause();
		UserAnalyticsService.endAnalyseUser(this);
	}

	protected void onResume() {
		super.onResume();
		UserAnalyticsService.beginAnalyseUser(this);
	}
}
