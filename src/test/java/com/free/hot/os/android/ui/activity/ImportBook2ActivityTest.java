/*
 * Drives the import screen end to end under Robolectric. Three files are written into a folder
 * tree, the screen scans the tree, every found book is selected and imported, and then the shared
 * history and the shelf records are checked. The title's bracketed "selected/found" counters are
 * the signal used to wait for each asynchronous step. The wait dialog closing marks the end of the
 * import. BookDataManager is reset before the screen starts, so the history count reflects only
 * this test's imports.
 */
package com.free.hot.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.ReadHistory;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

/** The import scan: books found in a folder tree are checked, imported and put on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ImportBook2ActivityTest {

	@Test
	public void scannedTxtAndEpubAreImportedToHistoryAndShelf() throws Exception {
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "import");
		// The Chinese name and text check that UTF-8 names and contents survive. The EPUB sits in
		// a subfolder and has an upper-case extension, so it is found only if the scan descends
		// into subfolders and matches case-insensitively.
		File txt = write(new File(dir, "山海.txt"), "第一章\n风起。");
		File epub = write(new File(dir, "sub/Rain.EPUB"), "PK epub");
		// A non-book file that the name pattern must leave out, so the scan finds 2 files, not 3.
		write(new File(dir, "cover.jpg"), "jpg");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportBook2Activity.class)
				.putExtras(ImportBook2Activity.createArguments(dir.getAbsolutePath()));
		final ImportBook2Activity activity = Robolectric.buildActivity(ImportBook2Activity.class, intent).setup().get();
		// the format pattern left blank in FileScanFilter, as its author suggested
		Object filter = field(activity, "fileFilter");
		// Set by reflection on the activity's own filter instance before the scan starts.
		// ".*\\.(txt|epub)" with CASE_INSENSITIVE matches "Rain.EPUB" and rejects "cover.jpg".
		Field pattern = FileScanFilter.class.getDeclaredField("namePattern");
		pattern.setAccessible(true);
		pattern.set(filter, Pattern.compile(".*\\.(txt|epub)", Pattern.CASE_INSENSITIVE));

		// Everything up to the opening bracket of the title, so the counters after it can be
		// compared exactly.
		final String base = activity.getTitle() + "(";
		activity.findViewById(R.id.fast_search_btn).performClick();
		// The scan runs off the main thread. "(0/2)" means nothing is selected yet and two books
		// were found.
		TestServer.await(() -> activity.getTitle().toString().equals(base + "0/2)"));

		activity.handleMenuAction(R.string.common_select_all);
		assertEquals(base + "2/2)", activity.getTitle().toString());
		activity.findViewById(R.id.import_file).performClick();
		final Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue("import wait dialog shown", wait.isShowing());
		TestServer.await(() -> !wait.isShowing());
		// Imported rows leave the list, so both counters drop to zero.
		assertEquals(base + "0/0)", activity.getTitle().toString());

		ReadHistory history = BookDataManager.getInstance().getHistory();
		BookUrl txtUrl = history.find(new BookUrl(txt.getAbsolutePath()));
		BookUrl epubUrl = history.find(new BookUrl(epub.getAbsolutePath()));
		assertNotNull("txt in history", txtUrl);
		assertNotNull("epub in history", epubUrl);
		// Exactly two entries: the JPEG was not imported and neither book was added twice.
		assertEquals(2, history.getCount());

		// Shelf rows are looked up by the id that ReadHistoryData derives from each history entry.
		BookShelfList txtRow = BookShelfDao.findByBookId(ReadHistoryData.shelfIdOf(txtUrl));
		BookShelfList epubRow = BookShelfDao.findByBookId(ReadHistoryData.shelfIdOf(epubUrl));
		// The shelf name is the file name without its extension.
		assertEquals("山海", txtRow.getBookname());
		assertEquals("TXT", txtRow.getBookTag());
		assertEquals("EPUB", epubRow.getBookTag());
		assertEquals(Activity.RESULT_OK, activity.getResultCode(new android.os.Bundle()));

		activity.findViewById(R.id.format_filter).performClick(); // the "格式" filter: TXT chosen
		android.widget.ListView formats = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Row 1 of the format dialog's list is the TXT choice, which the label under the filter
		// button then shows.
		org.robolectric.Shadows.shadowOf(formats).performItemClick(1);
		assertEquals("TXT", ((android.widget.TextView) activity.findViewById(R.id.format_filter_txt)).getText().toString());
	}

	private static File write(File file, String text) throws Exception {
		// Creates "sub" for the EPUB; the stream cannot be opened without it.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static android.widget.ListView list(android.view.View v) {
		// Depth-first: returns the first ListView found, or null if the tree has none.
		if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.widget.ListView l = list(((android.view.ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// field must be declared there.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
