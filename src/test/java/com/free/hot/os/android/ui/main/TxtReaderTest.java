/*
 * Opens a generated 400-line TXT file through ReaderLauncher and checks that the launch intent
 * resolves to KingReaderApp. It then builds that activity and waits until its document has a page
 * of text. The tests tap the page view at its left tenth, middle or right tenth and read the
 * laid-out lines back through pageText. Page turns, the menu bars, the menu key and the font panel
 * are judged by what the page shows, and settings by the store after the reader is destroyed.
 */
package com.free.hot.os.android.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;
import com.base.R;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.zalratec.app.reader.ReaderSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

/** A local TXT book opened from the shelf the way the app does it: ReaderLauncher -> KingReaderApp. */
@RunWith(RobolectricTestRunner.class)
public class TxtReaderTest {
	private ActivityController<KingReaderApp> controller;
	private AndroidKJViewer viewer;

	@Before
	public void openBook() throws Exception {
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		ReaderSettings.markGuideShown();
		java.io.File book = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
		StringBuilder sb = new StringBuilder();
		// Each line carries its number twice, e.g. "Line1 这是第1行的文字。", so the first page can be
		// recognised and any page told apart.
		for (int i = 1; i <= 400; i++) sb.append("Line").append(i).append(" 这是第").append(i).append("行的文字。\n");
		java.nio.file.Files.write(book.toPath(), sb.toString().getBytes("UTF-8"));
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ReaderLauncher.open(shelf, book.getAbsolutePath(), -1L, 102);
		Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
		// Resolving through the package manager also checks that the manifest maps the intent to
		// KingReaderApp.
		assertEquals(KingReaderApp.class.getName(), shelf.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		controller = Robolectric.buildActivity(KingReaderApp.class, intent).setup();
		viewer = controller.get().reader.getKJViewer();
		// The file is opened by an AsyncTask (OpenFileTask); let app time pass until it is open.
		for (int i = 0; i < 100 && (!viewer.isOpen() || pageText().isEmpty()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// The loop above gives up after 100 rounds of 50 ms real sleep plus 100 ms of looper time,
		// about 5 s, so a book that never opens fails here.
		assertTrue("book not open", viewer.isOpen());
	}
	private String pageText() {
		StringBuilder sb = new StringBuilder();
		// Joins the used part of every laid-out line, its first count chars, with a newline after
		// each.
		for (LineBuffer line : ((TextDocument) viewer.doc).getPageLayout().lines) sb.append(line.chars, 0, line.count).append('\n');
		return sb.toString();
	}

	/** Taps the page at x and lets the page-turn animation (timed by the real clock) play to its end. */
	private boolean tap(int x) throws InterruptedException {
		AndroidKJFileView view = controller.get().reader.getKJFileView();
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			// A down and then an up at the same point, halfway down the view, make one tap; each
			// is followed by 100 ms of looper time.
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2, 0));
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Read right after the tap: a non-null animator means the tap started a page-turn
		// animation, and that is what tap returns.
		boolean animated = view.bmpAnimator != null;
		// Frames are drawn into an offscreen 480x800 bitmap so drawContent can run without a real
		// surface.
		android.graphics.Canvas screen = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		// Up to 60 rounds of 50 ms real sleep, about 3 s, ending as soon as the animator is
		// cleared.
		for (int i = 0; i < 60 && view.bmpAnimator != null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			view.drawContent(screen); // what the SurfaceView's frame (drawRegion) draws
		}
		return animated;
	}

	@Test
	public void firstPageThenNextAndPreviousPage() throws Exception {
		int width = controller.get().reader.getKJFileView().getWidth();
		tap(width / 10); // back on the first page: it stays
		assertTrue(pageText().contains("Line1 这是第1行的文字。"));
		assertTrue(tap(width * 9 / 10)); // turned with the page-turn animation
		String second = pageText();
		// "Line1 " with its space does not match Line10 to Line19, so only the first line of the
		// first page makes this fail.
		assertFalse(second, second.contains("Line1 "));
		// (?s) lets .* cross the newlines that pageText puts between lines.
		assertTrue(second, second.matches("(?s).*Line\\d+ 这是第\\d+行.*"));
		tap(width / 10);
		assertTrue(pageText().contains("Line1 这是第1行的文字。"));
	}

	@Test
	public void middleTapShowsTheBarsASecondHidesThemAndTheArrowLeaves() throws Exception {
		int width = controller.get().reader.getKJFileView().getWidth();
		String first = pageText();
		// Three middle taps must show the bottom bars, hide them, then show them again.
		for (boolean shown : new boolean[] {true, false, true}) {
			tap(width / 2);
			assertEquals(shown, controller.get().reader.isReaderBottomShown());
		}
		tap(width * 9 / 10); // a side tap while the bars show hides them, no page turned
		assertFalse(controller.get().reader.isReaderBottomShown());
		assertEquals(first, pageText());
		tap(width / 2);
		assertTrue(controller.get().findViewById(R.id.back).isShown());
		LocalBooksTest.tapCaption(controller.get(), R.id.back);
		assertTrue(controller.get().isFinishing());
	}

	private void openMenu() {
		// Both key down and key up are sent, then a second of looper time lets the menu appear.
		controller.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		controller.get().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void menuKeyOpensTheMenu() {
		assertFalse(controller.get().reader.isReaderBottomShown());
		openMenu();
		assertTrue(controller.get().reader.isReaderBottomShown());
	}

	@Test
	public void fontSizeFromTheFontPanelTakesEffectAndIsKept() {
		int before = viewer.setting.txtTheme.font.size;
		int linesBefore = ((TextDocument) viewer.doc).getPageLayout().maxLines;
		openMenu();
		controller.get().findViewById(R.id.kr_ll_set_font).performClick(); // the menu's font button
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		SeekBar bar = controller.get().findViewById(R.id.kr_font_seek_bar);
		assertTrue(bar.isShown());
		int progress = bar.getProgress() + 8; // dragged 8 steps to the right
		bar.setProgress(progress);
		// The listener is called directly with fromUser true, the way a drag reports it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(before + 8, viewer.setting.txtTheme.font.size);
		assertTrue(((TextDocument) viewer.doc).getPageLayout().maxLines < linesBefore); // fewer lines a page
		// The store is read only after the reader is destroyed, so the value checked is the one
		// kept on leaving.
		controller.pause().stop().destroy(); // leaving the reader
		DocSetting saved = new DocSetting();
		BookDataManager.getInstance().readSettings(saved);
		assertEquals(before + 8, saved.txtTheme.font.size); // kept in the settings store
	}

	@Test
	public void lineSpacingAddStopsAtTheLargestChoice() throws Exception {
		openMenu();
		controller.get().findViewById(R.id.kr_ll_set_font).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (int i = 0; i < 3; i++) { // past the last of the three line spacings
			controller.get().findViewById(R.id.imgbtn_row_add).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		int largest = (int) controller.get().getResources().getDimension(R.dimen.reader_line_space_2);
		assertEquals(largest, viewer.setting.txtTheme.font.rowGap); // not 0, which overlaps the lines
		com.free.hot.TestServer.clearTapGuard(); // the taps above must not hold up the next test's
	}
}
