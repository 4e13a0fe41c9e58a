/*
 * Checks that the book data store keeps reading settings, a book record with its bookmarks, and a
 * login across a release and re-init. Each test writes through one instance and reads through a
 * new one from reopen, so only what reached storage is seen.
 */
package com.free.hot.os.android.ui.main.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.free.hot.cache.BookRecord;
import com.free.hot.cache.Bookmark2;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDataManagerTest {

	private static BookDataManager reopen() {
		BookDataManager.release();
		return BookDataManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void readingSettingsSurviveAReopen() {
		BookDataManager store = reopen();
		DocSetting setting = new DocSetting();
		store.readSettings(setting);
		// The settings are read in first, so only the changed fields differ from what was stored.
		setting.txtTheme.font.size = 31;
		setting.common.readingMode = 1;
		store.writeSettings(setting);

		DocSetting again = new DocSetting();
		reopen().readSettings(again);
		assertEquals(31, again.txtTheme.font.size);
		assertEquals(1, again.common.readingMode);
	}

	@Test
	public void bookRecordWithBookmarksIsReadBack() {
		BookDataManager store = reopen();
		BookRecord record = new BookRecord();
		record.netBookId = 10001;
		record.bookName = "青石巷的灯";
		record.url.fullPath = "/sdcard/books/10001.kot";
		record.normalize();
		store.saveRecord("u1", record, false, false);

		List<Bookmark2> marks = new ArrayList<Bookmark2>();
		marks.add(new Bookmark2(120, "第一章 巷口的灯"));
		marks.add(new Bookmark2(4096, "第二章"));
		// The second bookmark gets the later time, 2000 against 1000, so it must be listed first.
		marks.get(0).time = 1000;
		marks.get(1).time = 2000;
		store.replaceBookmarks(record.url.fullPath, false, marks);

		store = reopen();
		assertEquals("青石巷的灯", store.getBookRecord("u1", 10001).bookName);
		List<Bookmark2> read = store.getBookmarks(record.url.fullPath, false);
		assertEquals(2, read.size());
		assertEquals(4096, read.get(0).position); // newest first
	}

	@Test
	public void loginIsKeptUntilCleared() {
		BookDataManager store = reopen();
		NBSLoginInfo login = new NBSLoginInfo();
		login.userName = "reader1";
		login.password = "pw";
		login.token = "tk1";
		login.userID = "7";
		store.saveLogin(login);

		store = reopen();
		assertEquals("tk1", store.loadLogin().token);
		// Cleared on the reopened instance; a further reopen must find no login at all.
		store.clearLogin();
		assertNull(reopen().loadLogin());
	}
}
