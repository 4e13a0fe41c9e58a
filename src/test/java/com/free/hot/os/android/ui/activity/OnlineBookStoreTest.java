/*
 * Opens the online store's WebView signed in as a stub-server user, then calls the page's "tkr"
 * JavaScript bridge directly with the JSON the page itself would pass. That JSON is scraped from
 * the HTML the WebView last loaded, so the tests follow whatever the server serves. Reading starts
 * the reader activity, and collecting adds the book both locally and on the server shelf. The
 * catalogue test goes on from the reader to its chapter list and the buy dialog. Setup order
 * matters: the server must run and the user must be signed in before the config and cloud data
 * load and the activity is built.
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
import android.webkit.WebView;
import android.widget.ListView;
import com.base.R;

import com.free.hot.TestServer;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.view.ChapterBuyDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The store page, its "read" and "collect" actions through the tkr bridge; the read book's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookStoreTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String storeUrl;
	private OnlineBookStoreActivity store;
	private WebView webView;

	@Before
	public void openStoreSignedIn() throws Exception {
		storeUrl = TestServer.start().baseUrl() + "/wap/Home/Index"; // IP_WAP_URL of the store's home
		// Mounted external storage lets book and chapter files be written during the tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDataManager.release();
		BookDataManager.init(app);
		// Created on the server before the sign-in that uses it.
		StubServer.get().createUser("reader16", "pw1234", "13800000016");
		TestServer.signInLegacy(app, "reader16", "pw1234");
		// as the app's start (Splash2Activity) and its shelf screen do
		KJApplicationInfo.loadConfig(app);
		KJApplicationInfo.loadCloud(app, "reader16");
		Intent intent = new Intent(app, OnlineBookStoreActivity.class).putExtra("IP_WAP_URL", storeUrl);
		store = Robolectric.buildActivity(OnlineBookStoreActivity.class, intent).setup().get();
		webView = store.wapView.getWebView();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
		// Cleared after each test so a guard set by one bridge call cannot drop taps in the next
		// test.
		TestServer.clearTapGuard();
	}

	/** The data-json of the loaded page's first link of the given class, as the page hands it to tkr. */
	private String firstBookJson(String linkClass) throws Exception {
		String page;
		// Downloads the page again from the server. The "\\A" delimiter makes next() return the
		// whole stream as one token.
		try (Scanner in = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(), "UTF-8")) {
			page = in.useDelimiter("\\A").next();
		}
		// Matches only when the class attribute equals linkClass exactly and comes before
		// data-json in the same tag. The group captures the attribute value up to the next quote.
		Matcher m = Pattern.compile("class=\"" + linkClass + "\"[^>]*data-json=\"([^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		// "&amp;" is decoded last, so "&amp;quot;" becomes "&quot;" and stays that way instead of
		// turning into a quote.
		return m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	private static long bookId(String json) throws Exception {
		// Reads dt[0].bid, the first book in the payload; throws if dt is missing or empty.
		return new JSONObject(json).getJSONArray("dt").getJSONObject(0).getLong("bid");
	}

	@Test
	public void storePageLoadsAndReadOpensTheBookInTheReader() throws Exception {
		assertEquals(storeUrl, shadowOf(webView).getLastLoadedUrl());
		// The bridge is called on the test thread, as the page's script would call it; the
		// reader's start is awaited afterwards.
		String json = firstBookJson("read");
		((JsBridge) shadowOf(webView).getJavascriptInterface("tkr")).ReadBook(json);
		TestServer.await(() -> shadowOf(store).peekNextStartedActivity() != null);
		Intent reader = shadowOf(store).getNextStartedActivity();
		assertEquals("com.free.hot.os.android.ui.main.KingReaderApp",
				app.getPackageManager().resolveActivity(reader, 0).activityInfo.name);
		// -1 is the default when BOOKID is absent, and it never equals an id taken from the page.
		assertEquals(bookId(json), reader.getLongExtra("BOOKID", -1));
		assertTrue(reader.getStringExtra(Intent.ACTION_VIEW).contains(".kot"));
	}

	@Test
	public void collectPutsTheBookOnTheShelf() throws Exception {
		String json = firstBookJson("collect");
		((JsBridge) shadowOf(webView).getJavascriptInterface("tkr")).CollectBook(json);
		// The local record appears asynchronously after the bridge call. The server shelf is
		// checked only once it does.
		TestServer.await(() -> BookDataManager.getInstance().getBookRecord("reader16", bookId(json)) != null);
		assertTrue(StubServer.get().shelfOf("reader16").contains(bookId(json)));
	}

	@Test
	public void catalogueOfAReadBookListsItsChaptersAPaidOneGoesToTheBuyDialogAFreeOneToTheReader() throws Exception {
		// Cleared so this test's bridge read is not dropped by a guard left over in this process.
		TestServer.clearTapGuard();
		String json = firstBookJson("read");
		JSONObject book = new JSONObject(json).getJSONArray("dt").getJSONObject(0);
		// its first chapter was kept on the device before: fetching one stops at a hidden key (README)
		File kept = new File(BookDataManager.getChapterPath("reader16", book.getString("bn"), 0));
		// Parent folders are made first so the write has somewhere to go. The path is chapter
		// index 0 of this user's book "bn".
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "第一章\n".getBytes(StandardCharsets.UTF_8));
		((JsBridge) shadowOf(webView).getJavascriptInterface("tkr")).ReadBook(json);
		TestServer.await(new Callable<Boolean>() {
			@Override public Boolean call() { return shadowOf(store).peekNextStartedActivity() != null; }
		});
		// Builds the reader from the exact intent the store started, as the system would.
		KingReaderApp reader = Robolectric.buildActivity(KingReaderApp.class, shadowOf(store).getNextStartedActivity()).setup().get();
		TestServer.await(new Callable<Boolean>() {
			// KJApplicationInfo.doc is static, so this check sees the document the reader just
			// opened.
			@Override public Boolean call() { return KJApplicationInfo.doc != null && KJApplicationInfo.doc.isOpen(); }
		});
		reader.getReader().getKJViewer().onViewerCmd(111); // 目录
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		// The catalogue is built from the intent the reader started for a result.
		ChapterAcitvity catalogue = Robolectric.buildActivity(ChapterAcitvity.class, started.intent).setup().get();
		final ListView list = ((PullToRefreshListView) catalogue.findViewById(R.id.lv_chapter_list)).getRefreshableView();
		// "vct" from the page's JSON is the row count the list must reach. For example, with vct =
		// 3 the rows run 0 to 2, and the paid tap below lands on row 2.
		final int chapters = book.getInt("vct");
		TestServer.await(new Callable<Boolean>() {
			@Override public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() == chapters; }
		});
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // taps within 0.8 s of the bridge's read are dropped
		shadowOf(list).performItemClick(chapters - 1); // the last chapter is a paid one
		TestServer.await(new Callable<Boolean>() {
			@Override public Boolean call() { return ShadowDialog.getLatestDialog() instanceof ChapterBuyDialog; }
		});
		assertEquals("10书币", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dingyue)).getText().toString());
		// A paid chapter keeps the catalogue open behind the dialog.
		assertFalse(catalogue.isFinishing());
		// Idled again so the second tap also falls outside the guard window.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(list).performItemClick(1); // the second chapter is free: it goes back to the reader
		TestServer.await(new Callable<Boolean>() {
			@Override public Boolean call() { return catalogue.isFinishing(); }
		});
		// The chosen row's ChapterItem comes back under "OP_CHOOSE"; row 1 carries path "1".
		assertEquals(Activity.RESULT_OK, shadowOf(catalogue).getResultCode());
		assertEquals("1", ((ChapterItem) shadowOf(catalogue).getResultIntent().getSerializableExtra("OP_CHOOSE")).path);
	}
}
