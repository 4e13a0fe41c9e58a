/*
 * Tests two UI flows under Robolectric, using idle to advance the main looper in 100 ms steps
 * until a condition holds. The first flow writes a ZIP of two text files, records it in the read
 * history, opens it with ReaderLauncher, and requests the reader's inner-file list. It builds that
 * list activity, clicks the second file, and passes the list's result back to the reader with
 * receiveResult, because the activities built here are not linked to each other. The second flow
 * signs in a user, saves three shelf rows, enters batch delete from the home screen's more menu,
 * selects every book but 丙书 and confirms the delete.
 */
package com.free.hot.os.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.free.hot.TestServer;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.ReadHistory;
import com.free.hot.cache.TextDocument;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.free.hot.stubserver.StubServer;
import com.ikan.novel.R;
import com.zalratec.app.reader.ReaderSettings;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.thread.PrefsHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Picking a file inside a ZIP from the reader's inner-file list, and the shelf's batch delete of two books. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveAndBatchManageTest {
	@After
	public void stopServer() {
		TestServer.stop();
	}

	private static void idle(Callable<Boolean> done) throws Exception {
		// Each poll first runs 100 ms of main-looper time, so tasks posted to the main thread make
		// progress while the test waits.
		TestServer.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return done.call(); });
	}

	private static String page(AndroidKJViewer viewer) {
		StringBuilder sb = new StringBuilder();
		// Reads only the lines of the current page layout, trimming each to its count.
		for (LineBuffer line : ((TextDocument) viewer.doc).getPageLayout().lines) sb.append(line.chars, 0, line.count).append('\n');
		return sb.toString();
	}

	@Test
	public void pickingAFileInsideAZipOpensItInTheReader() throws Exception {
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		ReaderSettings.markGuideShown();
		File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stories.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"01", "02"}) {
				out.putNextEntry(new ZipEntry(name + ".txt"));
				// Each entry has 60 lines numbered from 0, so its first page starts with 故事01段0 or
				// 故事02段0. A switch of files then shows the new text with none of the old.
				for (int p = 0; p < 60; p++) out.write(("故事" + name + "段" + p + "，山风吹过竹林。\r\n").getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		ReadHistory shelfBooks = new ReadHistory(); // imported onto the shelf
		shelfBooks.addBook(new BookUrl(zip.getAbsolutePath()), true);
		BookDataManager.getInstance().saveHistory(shelfBooks);
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ReaderLauncher.open(shelf, zip.getAbsolutePath(), -1L, 102);
		ActivityController<KingReaderApp> reader = Robolectric.buildActivity(KingReaderApp.class, shadowOf(shelf).getNextStartedActivityForResult().intent).setup();
		AndroidKJViewer viewer = reader.get().getReader().getKJViewer();
		idle(() -> viewer.isOpen() && page(viewer).contains("故事01段0"));

		viewer.onViewerCmd(130); // the reader's "show inner files" command (KJViewerCommandHandler.onCmd_ShowInnerFiles)
		ShadowActivity.IntentForResult started = shadowOf(reader.get()).getNextStartedActivityForResult();
		assertEquals(InnerFileActivity.class.getName(), started.intent.getComponent().getClassName());
		InnerFileActivity list = Robolectric.buildActivity(InnerFileActivity.class, started.intent).setup().get();
		ListView rows = list.fileList.getBookList().getListView().getRefreshableView();
		// Header and footer rows are excluded, leaving exactly the two ZIP entries.
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		shadowOf(rows).performItemClick(rows.getHeaderViewsCount() + 1); // 02.txt
		// Passes the list activity's result code and intent back to the reader under the intent it
		// started, as the system would.
		shadowOf(reader.get()).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle(() -> page(viewer).contains("故事02段0"));
		// Confirms that the whole page was replaced, not just extended.
		assertFalse(page(viewer).contains("故事01段"));
	}

	private static List<String> names(ViewGroup grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView title = grid.getChildAt(i).findViewById(R.id.nv_item_gl_name);
			// Cells without a title view, or with a hidden one, are not counted, so only books on
			// screen are listed.
			if (title != null && title.isShown()) out.add(title.getText().toString());
		}
		return out;
	}

	@Test
	public void batchDeleteFromTheShelfMenuRemovesTheTwoSelectedBooks() throws Exception {
		StubServer server = TestServer.start();
		// Stores the new user's token with UserManager so the shelf has an account.
		UserManager.getInstance().setToken(server.createUser("批量用户", "pw123456", null)); // the shelf's delete goes through the account
		PrefsHelper.getInstance().putBoolean("BOOK_SHELF_LIST", false); // grid; no built-in books, no sync yet
		PrefsHelper.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
		PrefsHelper.getInstance().putLong("REFRESH_BOOK_SHAPTER", System.currentTimeMillis());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(() -> "批量用户".equals(UserManager.getInstance().getUserName())); // the home screen loads the account
		for (String name : new String[] {"甲书", "乙书", "丙书"}) {
			// Each id is 20000 plus the code of the name's first character; the three first
			// characters differ, so each row gets a distinct id.
			BookShelfList row = new BookShelfList(); row.setBookId(20000 + name.charAt(0)); row.setBookname(name); BookShelfDao.saveOrUpdate(row);
		}
		KJApplicationInfo.nbookShelfPage.refresh(); // as the reader and downloads refresh the shelf
		ViewGroup grid = home.findViewById(R.id.nv_grid_recyclerview);
		// Waits until the grid shows all three saved books.
		idle(() -> names(grid).size() == 3);

		home.findViewById(R.id.start_mtl_more).performClick(); // the shelf's more menu: "batch delete"
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.nvp_batch_delete).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.nv_edit_area).getVisibility());
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView title = grid.getChildAt(i).findViewById(R.id.nv_item_gl_name);
			// Clicks the root of every cell except 丙书, which selects 甲书 and 乙书. Cells without a
			// title are skipped.
			if (title != null && !"丙书".contentEquals(title.getText())) grid.getChildAt(i).findViewById(R.id.nv_item_gl_root).performClick();
		}
		home.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_positive).performClick(); // confirm
		// Waits until one book remains on screen, then checks both the grid and the stored rows.
		idle(() -> names(grid).size() == 1);
		assertEquals("[丙书]", names(grid).toString());
		assertEquals(1, BookShelfDao.findAll().size());
	}
}
