/*
 * Exercises the search page, the title-bar route into it, the result and recharge screens, the end
 * page and the end-of-book page against the stub server. Each test builds activities itself from
 * the intents the previous screen started, following the chain of screens one intent at a time.
 * Signing in goes through the real login screen. The sign-out test then shows that a search
 * without a session leads to login instead of results. The book-end test turns pages with real
 * touch events until the reader hands over to the end-of-book page.
 */
package com.free.hot.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.novel.newversion.activity.ReaderOverPageActivity;
import com.free.hot.novel.newversion.activity.UserInfoActivity;
import com.free.hot.novel.newversion.activity.ZZReaderApp;
import com.free.hot.novel.newversion.ui.BookShelfPage;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.AndroidKJFileView;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.stubserver.StubServer;
import com.zalratec.app.reader.ReaderSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import java.util.concurrent.TimeUnit;

/** The search page (hot words, history, search) and the end-of-book page's suggestions; search from the home title bar; signed in on the login screen, both APIs are; signed out, neither is. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndEndPageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Before
	public void startServer() throws Exception {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDataManager.release();
		BookDataManager.init(app);
		StubServer.get().createUser("reader16", "pw1234", "13800000016");
		KJApplicationInfo.loadConfig(app);
		KJApplicationInfo.loadCloud(app, "reader16");
	}

	/** Signs in on the user page's login screen by phone and password, until it leads home. */
	private void signIn() throws Exception {
		// A fresh login screen; the phone number is the one the server user was created with.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(com.ikan.novel.R.id.input_phone_et)).setText("13800000016");
		((TextView) login.findViewById(com.ikan.novel.R.id.input_password_et)).setText("pw1234");
		login.findViewById(com.ikan.novel.R.id.login_btn).performClick();
		// Success is seen only as the login screen starting its next screen.
		TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	@After
	public void tearDown() {
		// Each test starts its own server in setUp, so it is stopped here.
		TestServer.stop();
	}

	@Test
	public void searchPageShowsHotWordsKeepsHistoryAndOpensResults() throws Exception {
		signIn();
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		ViewGroup hot = page.findViewById(R.id.ll_common_panl);
		// Hot words arrive from the server asynchronously. Each child of the panel is a row whose
		// first child holds an item text view.
		TestServer.await(() -> hot.getChildCount() > 0);
		String firstHot = ((TextView) ((ViewGroup) hot.getChildAt(0)).getChildAt(0).findViewById(R.id.tv_item)).getText().toString();
		assertFalse(firstHot.trim().isEmpty());
		// A word unique to this run, so finding it first in the history shows that this search put
		// it there.
		String word = "word" + System.nanoTime();
		((TextView) page.findViewById(R.id.autotext)).setText(word);
		page.findViewById(R.id.img_search).performClick();
		// Read without waiting, so the results intent must already be started by the click itself.
		Intent results = shadowOf(page).getNextStartedActivity();
		assertEquals(WebBookListActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(results.getStringExtra("IP_WAP_URL").contains("Search/List?") && results.getStringExtra("IP_WAP_URL").contains("keyword=" + word));
		SearchPageActivity reopened = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		ListView history = reopened.findViewById(R.id.lv_search_histroy);
		// Read back by a new page instance, so the history must come from storage rather than from
		// the first page's memory.
		assertEquals(word, history.getAdapter().getItem(0)); // listed in the history after reopening
	}

	@Test
	public void titleBarSearchLoadsTheServersResultPagesAndRechargeTheBalance() throws Exception {
		signIn();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare activity hosting the shelf page is enough for its title bar's search button.
		home.setContentView(new BookShelfPage(home)); // the home screen's shelf page and its title bar
		home.findViewById(R.id.start_mtl_search).performClick();
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.img_search).performClick(); // nothing typed
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// Each pair is a query and a text its result page must show. The second query matches
		// nothing and expects the not-found message.
		String[][] searches = {{"剑歌", "云上剑歌"}, {"不存在的书名xyz", "没有找到相关书籍"}};
		for (String[] search : searches) {
			((TextView) page.findViewById(R.id.autotext)).setText(search[0]);
			page.findViewById(R.id.img_search).performClick();
			WebBookListActivity results = Robolectric.buildActivity(WebBookListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
			WebView web = results.findViewById(R.id.wap_view);
			String shown;
			// toASCIIString percent-encodes the Chinese keyword so URL can open it. The page is
			// fetched again from the server, exactly as the screen loaded it.
			try (Scanner in = new Scanner(new URL(new URI(shadowOf(web).getLastLoadedUrl()).toASCIIString()).openStream(), "UTF-8")) {
				shown = in.useDelimiter("\\A").next(); // the result page the screen loaded
			}
			// The other title must appear in neither result page, so a result page that lists
			// every book fails here.
			assertTrue(shown, shown.contains(search[1]) && !shown.contains("青石巷的灯"));
			assertTrue(results.findViewById(R.id.back).isShown());
		}
		StubServer.get().setBalance("reader16", 120, 5); // the recharge screen's 账户余额 comes from the server
		// Even with key_my_money set to -1, the amount shown must end up as the server's 120.
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, new Intent(app, RechargeActivity.class).putExtra("key_my_money", -1)).setup().get();
		TestServer.await(() -> "120".equals(((TextView) recharge.findViewById(R.id.user_amount)).getText().toString()));
	}

	@Test
	public void endPageOfABookNotOnTheShelfShowsItsChapterCount() throws Exception {
		// Not signed in and nothing stored for book 10003, so the local count must be 0.
		EndPageActivity end = Robolectric.buildActivity(EndPageActivity.class,
				new Intent(app, EndPageActivity.class).putExtra("id", "10003").putExtra("name", "星港来信")).setup().get();
		TextView content = end.findViewById(R.id.tv_book_content);
		// Waits for the server reply. The exact text holds the maximum chapter, 3, then two spaces
		// and the local count.
		TestServer.await(() -> content.getText().toString().startsWith("最大章节"));
		assertEquals("最大章节3  本地已有0章", content.getText().toString());
	}

	@Test
	public void afterSigningOutASearchOpensTheSignInScreen() throws Exception {
		signIn();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		RecyclerView rows = info.findViewById(R.id.recyclerview);
		// Measured and laid out by hand at 1080 by 4000 pixels, so the RecyclerView binds its rows
		// and the last child exists to be clicked.
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 4000);
		rows.getChildAt(rows.getChildCount() - 1).performClick(); // 退出登录
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		((TextView) page.findViewById(R.id.autotext)).setText("剑歌");
		page.findViewById(R.id.img_search).performClick();
		// Without a session the search goes to login, not to the result list.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void finishedBookOpensEndPageWithSuggestions() throws Exception {
		// Done before any reader starts, so the reader opens with its guide already marked as
		// shown.
		ReaderSettings.markGuideShown();
		// "read" on the detail page of a short finished book (星港来信, 3 chapters) opens the reader
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
				new Intent(app, BookDetailActivity.class).putExtra("bookid", 10003L)).setup().get();
		TestServer.await(() -> ((TextView) detail.findViewById(R.id.nv_bd_name)).getText().length() > 0);
		detail.findViewById(R.id.nv_bd_read).performClick();
		// The detail page starts the reader for a result only after its data has loaded and read
		// is clicked.
		TestServer.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).clearNextStartedActivities();
		assertEquals(ZZReaderApp.class.getName(), open.getComponent().getClassName());
		ZZReaderApp reader = Robolectric.buildActivity(ZZReaderApp.class, open).setup().get();
		AndroidKJFileView view = reader.getReader().getKJFileView();
		// the user turns pages forward (taps on the right) past the last page of the last chapter
		Intent end = null;
		String page = "";
		// At most 20 taps. Each round records the page text before tapping, so when the end page
		// starts, page holds the last page that was shown.
		for (int i = 0; i < 20 && end == null; i++) {
			TestServer.await(() -> reader.getReader().getKJViewer().isOpen());
			StringBuilder shown = new StringBuilder();
			for (LineBuffer line : ((TextDocument) reader.getReader().getKJViewer().doc).getPageLayout().lines) shown.append(line.chars, 0, line.count);
			page = shown.toString();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				// Down, then up, at 90% of the width and half the height; for example, a
				// 1000-pixel-wide view is tapped at x = 900.
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() * 9 / 10, view.getHeight() / 2, 0));
			}
			// Polls up to 40 times, with 25 ms of real time and 50 ms of looper time each round,
			// for the end page to be started.
			for (int k = 0; k < 40 && shadowOf(reader).peekNextStartedActivity() == null; k++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			// Null when the tap only turned a page, which keeps the loop going.
			end = shadowOf(reader).getNextStartedActivity();
		}
		assertTrue(page, page.contains("第三章 送达")); // the last chapter was on screen
		assertEquals(ReaderOverPageActivity.class.getName(), end.getComponent().getClassName());
		assertEquals(10003L, end.getLongExtra("bookId", -1));
		// The reader finishes itself as it hands over to the end page.
		assertTrue(reader.isFinishing());
		ReaderOverPageActivity over = Robolectric.buildActivity(ReaderOverPageActivity.class, end).setup().get();
		GridView suggestions = over.findViewById(R.id.nvropt_recommend_layout);
		// Suggestions load asynchronously into the grid's adapter.
		TestServer.await(() -> suggestions.getAdapter().getCount() > 0);
		assertTrue(((TextView) over.findViewById(R.id.nvropt_des)).getText().toString().startsWith("在遥远的星港做邮差"));
		assertTrue(over.findViewById(R.id.nvropt_recommend_title_layout).isShown()); // 看过本书的人还喜欢
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
			// Each row is built through the adapter's getView, so no layout pass is needed. Names
			// are joined with "|".
			names.append(((TextView) suggestions.getAdapter().getView(i, null, suggestions).findViewById(R.id.nv_bdr_item_name)).getText()).append('|');
		}
		// The trailing bar rules out a longer title that only begins with 云上剑歌.
		assertTrue(names.toString(), names.toString().contains("云上剑歌|"));
	}
}
