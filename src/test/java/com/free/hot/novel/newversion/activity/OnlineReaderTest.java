/*
 * Tests the online reader for book 10001 against the stub server. It covers opening the book from
 * its detail page, reading the free chapters and stopping at a paid one. It also covers the middle
 * tap that shows and hides the menu bars, the chapter seek bar, the catalogue and bookmark lists,
 * and feedback. openReader resets the book store, starts the server and follows the detail page's
 * read button into ZZReaderApp, keeping its viewer for pageText. openCatalogue keeps the request
 * it started in catalogueRequest, so tapRow can pass the catalogue's result back to the reader.
 * Background answers reach the UI only when the main looper is idled, so every wait goes through
 * TestServer.await, settle or ShadowLooper.
 */
package com.free.hot.novel.newversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.activity.ChapterAcitvity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalratec.app.permission.BookChapterSource;
import com.zalratec.app.permission.PermissionRequester;
import com.zalratec.app.reader.ReaderSettings;
import com.zh.base.callback.ResultCallback;
import com.zh.base.readermodule.ReaderPathManager;
import com.zalratec.app.ui.pay.RechargeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** An online book opened from its detail page reads its free chapters and stops at the paid one; its catalogue and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class OnlineReaderTest {
	/**
	 * Set by openReader, and pageText reads it, so openReader must run first.
	 */
	private AndroidKJViewer viewer;
	/**
	 * Set by openCatalogue and used by tapRow to pass the result back, so a catalogue must be
	 * opened before a row is tapped.
	 */
	private ShadowActivity.IntentForResult catalogueRequest;

	@After
	public void stopServer() throws Exception {
		// Stops the server and clears the tap guard after each test, including failing ones, so no
		// state reaches the next test.
		StubServer.stop();
		TestServer.clearTapGuard();
	}

	/** A chapter whose zip download fails is reported to the reader as a failure, and only that. */
	@Test
	public void chapterWhoseZipCannotBeSavedIsReportedAsAFailureOnly() throws Exception {
		TestServer.start();
		File dir = new File(ReaderPathManager.getBookCacheDir(10001L));
		// The folder is emptied first because File.delete does not remove a directory that still
		// has files in it.
		for (File f : dir.listFiles()) f.delete();
		assertTrue(dir.delete() && dir.createNewFile()); // a file where the book's folder goes: the download fails
		final List<String> results = new ArrayList<>();
		try {
			PermissionRequester.requestChapterPermission(10001L, 1, false, null, new ResultCallback<BookChapterSource>() {
				@Override public void onSuccess(BookChapterSource s) { results.add("success " + s.filePath); }
				@Override public void onFailure(String msg) { results.add("failure"); }
			});
			// Waits only for the first answer, and the settle below gives any second answer time
			// to arrive.
			TestServer.await(() -> !results.isEmpty());
			settle(); // a late second answer would come now
		} finally {
			dir.delete();
		}
		// Exactly one answer, a failure, with no success added before or after it.
		assertEquals("[failure]", results.toString());
	}

	private String pageText() {
		// Returns an empty string while there is no text document or layout yet, so a wait that
		// polls it sees false and does not throw.
		if (!(viewer.doc instanceof TextDocument) || ((TextDocument) viewer.doc).getPageLayout() == null) return "";
		StringBuilder sb = new StringBuilder();
		// Each line adds its first count characters and a newline, so the text follows the page's
		// line breaks.
		for (LineBuffer line : ((TextDocument) viewer.doc).getPageLayout().lines) sb.append(line.chars, 0, line.count).append('\n');
		return sb.toString();
	}

	private static String text(ZZReaderApp app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	/** Opens book 10001 in the reader from its detail page's read button, as the book city does. */
	private ZZReaderApp openReader() throws Exception {
		TestServer.clearTapGuard();
		TestServer.start();
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		ReaderSettings.markGuideShown();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookid", 10001L);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// Waits for the book name before tapping read, so the detail page has loaded the book.
		TestServer.await(() -> "青石巷的灯".equals(((TextView) detail.findViewById(R.id.nv_bd_name)).getText().toString()));
		detail.findViewById(R.id.nv_bd_read).performClick();
		TestServer.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		// The read button starts the reader for a result, and the intent must name ZZReaderApp.
		assertEquals(ZZReaderApp.class.getName(), started.intent.getComponent().getClassName());

		ZZReaderApp app = Robolectric.buildActivity(ZZReaderApp.class, started.intent).setup().get();
		viewer = app.getReader().getKJViewer();
		// Returns only after the first chapter's opening text is on the page.
		TestServer.await(() -> pageText().contains("青石巷的尽头有一盏旧灯。"));
		return app;
	}

	@Test
	public void freeChaptersReadThenPaidChapterShowsItsPriceAndStaysLocked() throws Exception {
		ZZReaderApp app = openReader();
		assertTrue(pageText(), pageText().contains("第一章 巷口的灯"));

		app.getReader().onViewerCmd(121); // next chapter from the reader's menu
		TestServer.await(() -> pageText().contains("楼上住着一个叫小满的姑娘"));
		assertTrue(pageText(), pageText().contains("第二章 写信的人"));
		// After the chapter change the page shows chapter two only.
		assertFalse(pageText().contains("青石巷的尽头"));

		viewer.onViewerCmd(116); // next page at the end of chapter 2: chapter 3 costs 10 coins
		TestServer.await(() -> app.findViewById(R.id.nvl_cb_curr_price).isShown());
		assertEquals("充值币：10", text(app, R.id.nvl_cb_curr_price));
		assertEquals("充值并购买", text(app, R.id.nv_buy_btn));
		assertEquals("第三章 灯坏了", viewer.setting.infoArea.getTitle());
		// The price panel shows, the title names chapter three, and none of chapter three's text
		// is on the page.
		assertFalse(pageText(), pageText().contains("入冬后"));

		// with no coins, buying leads to recharge for the price; the chapter stays locked
		app.findViewById(R.id.nv_buy_btn).performClick();
		Intent pay = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(RechargeActivity.class.getName(), pay.getComponent().getClassName());
		// The recharge request asks for at least the 10-coin price, and -1 would mean the extra is
		// missing.
		assertEquals(10, pay.getIntExtra("min_coin_to_recharge", -1));
		assertFalse(pageText().contains("入冬后"));
	}

	@Test
	public void chapterTitleOnTheFirstPageHasNoEmptyCharacters() throws Exception {
		openReader();
		// No NUL characters may appear in the laid-out text of the first page.
		assertFalse(pageText(), pageText().contains("\0"));
	}

	@Test
	public void middleTapShowsTheBarsASecondHidesThemAndTheArrowLeaves() throws Exception {
		ZZReaderApp app = openReader();
		View page = app.getReader().getKJFileView();
		// Three centre taps must leave the bars shown, then hidden, then shown again.
		for (boolean shown : new boolean[] {true, false, true}) {
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
				page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, page.getWidth() / 2, page.getHeight() / 2, 0));
			// One second of looper time lets the tap be handled before the bar state is read.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(shown, app.getReader().isReaderBottomShown());
		}
		assertTrue(app.findViewById(R.id.back).isShown());
		tapCaption(app, R.id.back); // not on the shelf: asked to add it, 退出 leaves
		// The dialog's negative button is pressed, and the reader must then be finishing.
		ShadowDialog.getLatestDialog().findViewById(com.zh.base.R.id.base_dialog_negative).performClick();
		assertTrue(app.isFinishing());
	}

	@Test
	public void touchingTheChapterBarWithoutDraggingStaysOnTheChapter() throws Exception {
		ZZReaderApp app = openReader();
		app.getReader().onViewerCmd(121);
		awaitPage("楼上住着一个叫小满的姑娘");
		SeekBar bar = app.getReader().getReaderBottomNew().findViewById(R.id.kr_sb_seek_bar);
		// Progress is zero-based, so 1 means the second of the four chapters.
		TestServer.await(() -> bar.getProgress() == 1); // chapter 2 of 4
		SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
		touch.onStartTrackingTouch(bar);
		// Start and stop are sent with no progress change in between, as a touch that never moved.
		touch.onStopTrackingTouch(bar); // released where it was
		settle();
		TestServer.await(() -> !pageText().isEmpty()); // a chapter it loads is shown
		assertTrue(pageText(), pageText().contains("楼上住着一个叫小满的姑娘"));
		assertFalse(pageText().contains("青石巷的尽头"));
	}

	/** Lets half a second of background answers reach the main looper. */
	private static void settle() throws InterruptedException {
		// 25 rounds of a 20 ms real sleep and a looper idle, about half a second in all. Real time
		// is needed because the answers come from other threads.
		for (int i = 0; i < 25; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
	}

	private void awaitPage(final String text) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			@Override public Boolean call() { return pageText().contains(text); }
		});
	}

	/** Taps a button of the reader's caption bar, as its menu does. */
	private static void tapCaption(ZZReaderApp app, int id) {
		app.getReader().getCaptionBar().findViewById(id).performClick();
		// One second of looper time lets the button's effect happen before the caller checks it.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Presses the reader's 目录; then the row tapped in the catalogue goes back to the reader. */
	private ChapterAcitvity openCatalogue(ZZReaderApp app) {
		viewer.onViewerCmd(111);
		catalogueRequest = shadowOf(app).getNextStartedActivityForResult();
		// Checks that the intent resolves to ChapterAcitvity before the activity is built from a
		// copy of it.
		assertEquals(ChapterAcitvity.class.getName(), app.getPackageManager().resolveActivity(catalogueRequest.intent, 0).activityInfo.name);
		return Robolectric.buildActivity(ChapterAcitvity.class, new Intent(catalogueRequest.intent)).setup().get();
	}

	private void tapRow(ZZReaderApp app, ChapterAcitvity catalogue, ListView list, int row) {
		// performItemClick counts header rows, so the header count is added to reach the given
		// data row.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
		assertTrue(catalogue.isFinishing());
		// Passes the catalogue's result code and intent back to the reader, as the system would on
		// finish.
		shadowOf(app).receiveResult(catalogueRequest.intent, shadowOf(catalogue).getResultCode(), shadowOf(catalogue).getResultIntent());
	}

	@Test
	public void catalogueListsAllChaptersATapReadsOneAndFeedbackNamesIt() throws Exception {
		ZZReaderApp app = openReader();
		ChapterAcitvity catalogue = openCatalogue(app);
		assertEquals("目录（共4章）", ((TextView) catalogue.findViewById(R.id.tv_chapters)).getText().toString());
		ListView list = ((PullToRefreshListView) catalogue.findViewById(R.id.lv_chapter_list)).getRefreshableView();
		// Rows minus headers and footers leave exactly the 4 chapters.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Row 1 is the second chapter, whose text the reader must then show.
		tapRow(app, catalogue, list, 1);
		awaitPage("楼上住着一个叫小满的姑娘");
		assertFalse(pageText().contains("青石巷的尽头"));

		while (shadowOf(app).getNextStartedActivity() != null); // what was started before the feedback
		tapCaption(app, R.id.kr_ll_feecback);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The feedback box starts with the book title and the current chapter, followed by a
		// newline.
		assertEquals("《青石巷的灯》 - 第二章 写信的人\n", ((TextView) feedback.findViewById(com.ikan.novel.R.id.feedback_content_et)).getText().toString());
	}

	@Test
	public void bookmarkAddedInTheReaderIsListedAndJumpsBack() throws Exception {
		ZZReaderApp app = openReader();
		tapCaption(app, R.id.to_book_mark); // 添加书签 at the start of chapter 1
		app.getReader().onViewerCmd(121);
		awaitPage("楼上住着一个叫小满的姑娘");
		ChapterAcitvity catalogue = openCatalogue(app);
		// Takes the tab row, the first child of the content view's first child, where child 1 is
		// the bookmark tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) catalogue.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		tabs.getChildAt(1).performClick(); // 书签
		ListView marks = (ListView) catalogue.findViewById(R.id.lv_mark_list);
		// Only the one mark added at chapter one is listed.
		assertEquals(1, marks.getAdapter().getCount());
		String mark = ((TextView) marks.getAdapter().getView(0, null, marks).findViewById(R.id.tv_bookmark_content)).getText().toString();
		assertTrue(mark, mark.contains("第一章 巷口的灯"));
		tapRow(app, catalogue, marks, 0);
		awaitPage("青石巷的尽头有一盏旧灯。");
		// Tapping the mark returns to chapter one, and chapter two's text is gone.
		assertFalse(pageText().contains("楼上住着"));
	}
}
