/*
 * Covers local books opened from the home screen. TXT files are chosen in the more-menu's file
 * browser, then reopened from the shelf, after Back or the back arrow, and through a desktop
 * shortcut; each time the page shown is checked against where the book was left. HTML and ZIP
 * books are opened through ReaderLauncher from a bare activity. Every screen is built by hand from
 * the intent the previous one started, and results are handed back with receiveResult. The page is
 * compared as a text book's first non-empty line or an HTML book's URL.
 */
package com.free.hot.os.android.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.activity.InnerFileActivity;
import com.free.hot.os.android.ui.activity.OpenFileActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.zalratec.app.reader.ReaderSettings;
import com.zh.base.thread.PrefsHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Local books from the home screen: the more-menu's file browser, the shelf, the place kept; HTML and ZIP books. */
@RunWith(RobolectricTestRunner.class)
public class LocalBooksTest {

	@Before
	public void setUp() {
		// Reset so history and shelf entries from earlier tests do not carry over.
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		ReaderSettings.markGuideShown();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both preferences are written before any activity of the test starts.
		PrefsHelper.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
		PrefsHelper.getInstance().putLong("REFRESH_BOOK_SHAPTER", System.currentTimeMillis());
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Up to 100 rounds of 50 ms real sleep plus 100 ms of looper time, about 5 s of wall time,
		// then a last check that fails with "timed out".
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue("timed out", done.call());
	}

	private static File write(String name, String text) throws Exception {
		// Files go in the root of the mocked external storage, where the file browser finds them.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static String chapters(String book) {
		StringBuilder sb = new StringBuilder();
		// Four chapters of 60 body lines each. For "山海", chapter 2 starts with "第2章" and its first
		// body line is "山海2-1 正文。". The 240 lines span several pages.
		for (int c = 1; c <= 4; c++) {
			sb.append("第").append(c).append("章\n");
			for (int i = 1; i <= 60; i++) sb.append(book).append(c).append('-').append(i).append(" 正文。\n");
		}
		return sb.toString();
	}

	/** Starts the reader for the intent and waits until its book shows a page. */
	private static ActivityController<KingReaderApp> reader(Intent intent) throws Exception {
		ActivityController<KingReaderApp> reader = Robolectric.buildActivity(KingReaderApp.class, intent).setup();
		final AndroidKJViewer viewer = reader.get().reader.getKJViewer();
		// Non-text documents need only be open; a text book must also have laid out a first line.
		await(() -> viewer.isOpen() && (!(viewer.doc instanceof TextDocument) || !firstLine(viewer).isEmpty()));
		return reader;
	}

	private static String firstLine(AndroidKJViewer viewer) {
		// Lines with no characters are skipped and the first one with any is trimmed; returns ""
		// when the page has none.
		for (LineBuffer line : ((TextDocument) viewer.doc).getPageLayout().lines)
			if (line.count > 0) return new String(line.chars, 0, line.count).trim();
		return "";
	}

	/** The view (or its ancestor with the id) showing the text. */
	private static View find(View v, String text, int id) {
		// With a non-zero id, the match climbs its parents to the view with that id, so a click
		// lands on the whole item; with id 0 the text view itself is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			while (id != 0 && v.getId() != id) v = (View) v.getParent();
			return v;
		}
		// Depth-first over children; the first match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text, id);
			if (found != null) return found;
		}
		return null;
	}

	private static ListView list(View v) {
		// Depth-first; returns the first ListView found, or null.
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/** Taps a row of the reader's caption menu, its tap guard cleared first (TestServer.clearTapGuard). */
	static void tapCaption(Activity reader, int id) throws Exception {
		com.free.hot.TestServer.clearTapGuard();
		reader.findViewById(id).performClick();
		// One second of looper time lets the click's posted work run before the caller looks at
		// started activities.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The shelf's more-menu, "本地文件", the book's row in the file browser: the reader it opens. */
	private static ActivityController<KingReaderApp> openFromMenu(Activity home, String name) throws Exception {
		home.findViewById(com.ikan.novel.R.id.start_mtl_more).performClick();
		// The more button opens a popup window, and the latest one the application saw is its
		// menu.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(com.ikan.novel.R.id.nvp_bsm_local).performClick();
		ShadowActivity.IntentForResult browse = shadowOf(home).getNextStartedActivityForResult();
		Activity files = Robolectric.buildActivity(OpenFileActivity.class, browse.intent).setup().get();
		ListView rows = list(files.getWindow().getDecorView());
		// Every row is built through the adapter, and each row showing the exact name is clicked.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (find(rows.getAdapter().getView(i, null, rows), name, 0) != null) shadowOf(rows).performItemClick(i);
		// Choosing a file finishes the browser; its result is then delivered to the home screen by
		// hand.
		assertTrue(files.isFinishing());
		shadowOf(home).receiveResult(browse.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		// On that result the home screen starts the reader for a result, and that intent is
		// opened.
		return reader(shadowOf(home).getNextStartedActivityForResult().intent);
	}

	private static ActivityController<MainActivity> startApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// Consumes the splash started over the home screen, so the next started-for-result intent
		// is the reader.
		shadowOf(home.get()).getNextStartedActivityForResult(); // the splash over the home screen
		return home;
	}

	/** The page shown: a text book's first line, an HTML book's page. */
	private static String page(KingReaderApp reader) {
		AndroidKJViewer viewer = reader.reader.getKJViewer();
		return viewer.doc instanceof TextDocument ? firstLine(viewer) : ((com.free.hot.cache.HtmlDocument) viewer.doc).getUrl();
	}

	@Test
	public void booksOpenedFromTheMoreMenuStandOnTheShelfAndReopenWhereLeft() throws Exception {
		ActivityController<MainActivity> home = startApp();
		ShadowActivity shadowHome = shadowOf(home.get());
		KJApplicationInfo.loadHistory(home.get()); // the history held in memory, as after an import
		String[] names = {"山海", "Rain"};
		String[] left = new String[2];
		for (int b = 0; b < 2; b++) {
			write(names[b] + ".txt", chapters(names[b]));
			ActivityController<KingReaderApp> reader = openFromMenu(home.get(), names[b]);
			AndroidKJViewer viewer = reader.get().reader.getKJViewer();
			assertEquals("第1章", firstLine(viewer));
			// Pages on 3 times for the first book and 5 for the second, so each is left at a
			// different place.
			for (int p = 0; p < 3 + 2 * b; p++) viewer.onViewerCmd(116); // pages on
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			left[b] = firstLine(viewer);
			// The first line is now a body line of this book but not its first one, so the book
			// was left past its opening page.
			assertTrue(left[b], left[b].startsWith(names[b]) && !left[b].startsWith(names[b] + "1-1 "));
			// The full pause, stop and destroy sequence, as when the user leaves the reader.
			reader.pause().stop().destroy(); // left
		}
		home.pause().resume(); // back on the shelf
		for (int b = 0; b < 2; b++) {
			final String name = names[b];
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the shelf's refresh laid out
			await(() -> find(home.get().getWindow().getDecorView(), name, 0) != null);
			// Clicks the item's root view, with id nv_item_gl_root, rather than the text itself.
			find(home.get().getWindow().getDecorView(), name, com.ikan.novel.R.id.nv_item_gl_root).performClick();
			await(() -> shadowHome.peekNextStartedActivityForResult() != null); // opened by an AsyncTask
			Intent open = shadowHome.getNextStartedActivityForResult().intent;
			// Local books carry a negative BOOKID in the intent.
			assertTrue(open.getLongExtra("BOOKID", 0) < 0);
			assertEquals(KingReaderApp.class.getName(), home.get().getPackageManager().resolveActivity(open, 0).activityInfo.name);
			ActivityController<KingReaderApp> reader = reader(open);
			AndroidKJViewer viewer = reader.get().reader.getKJViewer();
			assertEquals(left[b], firstLine(viewer)); // where it was left
			reader.pause().stop().destroy();
		}
		// chosen again in the file browser: still where it was left
		assertEquals(left[0], firstLine(openFromMenu(home.get(), names[0]).get().reader.getKJViewer()));
	}

	@Test
	public void bookGivenAsAFileUriWithOneSlashOpens() throws Exception {
		File book = write("uri.txt", chapters("Uri"));
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		// The URI string, not the plain path, is what reaches ReaderLauncher here.
		ReaderLauncher.open(shelf, book.toURI().toString(), -1L, 102); // "file:/..."
		assertEquals("第1章", firstLine(reader(shadowOf(shelf).getNextStartedActivityForResult().intent).get().reader.getKJViewer()));
	}

	@Test
	public void htmlBookOpensPinsToTheDesktopAndIsLeft() throws Exception {
		File page = write("page.html", "<html><body><h1>标题</h1><p>网页正文。</p></body></html>");
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ReaderLauncher.open(shelf, page.getAbsolutePath(), -1L, 102);
		ActivityController<KingReaderApp> reader = reader(shadowOf(shelf).getNextStartedActivityForResult().intent);
		reader.get().reader.getKJViewer().onViewerCmd(141); // 添加到桌面: the history holds the open book
		// The pin must not report failure, which needs the history to hold the open HTML book.
		assertNotEquals(reader.get().getString(R.string.pintostart_fail), ShadowToast.getTextOfLatestToast());
		reader.pause().stop().destroy(); // no ClassCastException on leaving
		// After leaving, the HTML book is in the history under its absolute path.
		assertNotNull(BookDataManager.getInstance().getHistory().find(new BookUrl(page.getAbsolutePath())));
	}

	@Test
	public void captionMenuListsTheFilesOfAZip() throws Exception {
		File zip = new File(Environment.getExternalStorageDirectory(), "two.zip");
		// Two entries, each holding a full four-chapter text.
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
		for (String name : new String[] {"a.txt", "b.txt"}) {
			out.putNextEntry(new java.util.zip.ZipEntry(name));
			out.write(chapters(name).getBytes("UTF-8"));
		}
		out.close();
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ReaderLauncher.open(shelf, zip.getAbsolutePath(), -1L, 102);
		ActivityController<KingReaderApp> reader = reader(shadowOf(shelf).getNextStartedActivityForResult().intent);
		// The caption row opens the list of the archive's inner files.
		tapCaption(reader.get(), R.id.kr_ll_inner_files);
		ShadowActivity.IntentForResult started = shadowOf(reader.get()).getNextStartedActivityForResult();
		assertEquals(InnerFileActivity.class.getName(), started.intent.getComponent().getClassName());
		// That list is started for a result with request code 130.
		assertEquals(130, started.requestCode);
		ListView files = list(Robolectric.buildActivity(InnerFileActivity.class, started.intent).setup().get().getWindow().getDecorView());
		// One row per archive entry.
		assertEquals(2, files.getAdapter().getCount());
	}

	@Test
	public void backAndTheBackArrowLeaveTheReaderWhichReopensWhereLeft() throws Exception {
		Activity home = startApp().get();
		write("山海.txt", chapters("山海"));
		write("page.html", "<html><body><h1>标题</h1><p>网页正文。</p></body></html>");
		// b = 0 and 1 use the TXT book, 2 and 3 the HTML one. Even b leaves by the Back key, odd b
		// by the arrow.
		for (int b = 0; b < 4; b++) { // TXT, HTML; each with Back, then with the arrow
			String name = b < 2 ? "山海" : "page";
			ActivityController<KingReaderApp> reader = openFromMenu(home, name);
			// Only the TXT book is paged, 2 then 3 times; the HTML book's page is its URL.
			for (int p = 0; p < 2 + b && b < 2; p++) reader.get().reader.getKJViewer().onViewerCmd(116); // pages on
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			String left = page(reader.get());
			// The book was left somewhere other than the TXT book's opening heading.
			assertFalse(left, left == null || left.equals("第1章"));
			if (b % 2 == 0) {
				// Both key down and key up are sent, as with a real Back press.
				reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else tapCaption(reader.get(), R.id.back);
			// Either way out finishes the reader.
			assertTrue(reader.get().isFinishing());
			reader.pause().stop().destroy();
			// Reopened from the file browser, not the shelf.
			reader = openFromMenu(home, name);
			assertEquals(left, page(reader.get()));
			reader.pause().stop().destroy();
		}
	}

	@Test
	public void desktopShortcutMadeInTheReaderOpensItsBookWhereLeft() throws Exception {
		Activity home = startApp().get();
		write("山海.txt", chapters("山海"));
		ActivityController<KingReaderApp> reader = openFromMenu(home, "山海");
		for (int p = 0; p < 3; p++) reader.get().reader.getKJViewer().onViewerCmd(116);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String left = page(reader.get());
		assertNotEquals("第1章", left);
		tapCaption(reader.get(), R.id.kr_ll_desktop); // 添加到桌面
		reader.pause().stop().destroy();
		// The last broadcast sent is the shortcut request made by the tap.
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT); // what the launcher keeps
		// the launcher starts it: the activity it resolves to
		String target = home.getPackageManager().resolveActivity(shortcut, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		// The launcher's path: the shortcut intent resolves, with MATCH_DEFAULT_ONLY, to an
		// activity class, and that class is built by name with the shortcut intent.
		Activity service = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), shortcut).setup().get();
		// That activity starts the reader for a result, and the reader must show the place where
		// the book was left.
		assertEquals(left, page(reader(shadowOf(service).getNextStartedActivityForResult().intent).get()));
	}
}
