package com.free.hot.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.cache.BookRecord;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.JsBridge;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 16: the search page (hot words, history, search) and the end-of-book page's suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndEndPageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Before
	public void signIn() throws Exception {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDataManager.release();
		BookDataManager.init(app);
		StubServer.get().createUser("reader16", "pw1234", "13800000016");
		AtomicReference<Object> login = new AtomicReference<>();
		KJApplicationInfo.nbsApi.loginByPassword(app, "reader16", "pw1234", new ResultCallback() {
			public void onFinished(Object r) { login.set("signed in"); }
		}, null);
		TestServer.await(() -> login.get() != null);
		KJApplicationInfo.loadConfig(app);
		KJApplicationInfo.loadCloud(app, "reader16");
	}

	@After
	public void tearDown() {
		StubServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		ServerSetting.apply();
	}

	@Test
	public void searchPageShowsHotWordsKeepsHistoryAndOpensResults() throws Exception {
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		ViewGroup hot = page.findViewById(R.id.ll_common_panl);
		TestServer.await(() -> hot.getChildCount() > 0);
		String firstHot = ((TextView) ((ViewGroup) hot.getChildAt(0)).getChildAt(0).findViewById(R.id.tv_item)).getText().toString();
		assertFalse(firstHot.trim().isEmpty());
		String word = "word" + System.nanoTime();
		((TextView) page.findViewById(R.id.autotext)).setText(word);
		page.findViewById(R.id.img_search).performClick();
		Intent results = shadowOf(page).getNextStartedActivity();
		assertEquals(WebBookListActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(results.getStringExtra("IP_WAP_URL").contains("Search/List?") && results.getStringExtra("IP_WAP_URL").contains("keyword=" + word));
		SearchPageActivity reopened = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		ListView history = reopened.findViewById(R.id.lv_search_histroy);
		assertEquals(word, history.getAdapter().getItem(0)); // listed in the history after reopening
	}

	@Test
	public void finishedBookOpensEndPageWithSuggestions() throws Exception {
		// a book on the shelf, collected from the store page through the tkr bridge
		String storeUrl = StubServer.get().baseUrl() + "/wap/Home/Index";
		OnlineBookStoreActivity store = Robolectric.buildActivity(OnlineBookStoreActivity.class,
				new Intent(app, OnlineBookStoreActivity.class).putExtra("IP_WAP_URL", storeUrl)).setup().get();
		String page;
		try (Scanner in = new Scanner(new URL(storeUrl).openStream(), "UTF-8")) {
			page = in.useDelimiter("\\A").next();
		}
		Matcher m = Pattern.compile("class=\"collect\"[^>]*data-json=\"([^\"]*)\"").matcher(page);
		assertTrue(m.find());
		String json = m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		long bid = new JSONObject(json).getJSONArray("dt").getJSONObject(0).getLong("bid");
		((JsBridge) shadowOf(store.wapView.getWebView()).getJavascriptInterface("tkr")).CollectBook(json);
		TestServer.await(() -> BookDataManager.getInstance().getBookRecord("reader16", bid) != null);
		// the book is finished (cprs 2, as the cloud shelf reports it): the reader's last page opens EndPageActivity
		BookRecord record = BookDataManager.getInstance().getBookRecord("reader16", bid);
		record.cprs = 2;
		record.url.netBookId = bid; // updateShelfRecord finds the row by url.netBookId
		BookDataManager.getInstance().updateShelfRecord("reader16", record, true, false);
		assertEquals(2, BookDataManager.getInstance().getBookRecord("reader16", bid).cprs);

		Intent intent = new Intent(app, EndPageActivity.class).putExtra("id", String.valueOf(bid))
				.putExtra("coverUrl", "").putExtra("name", record.bookName).putExtra("filepath", (CharSequence) "/sdcard/x.kot");
		// as the reader starts it on the last page of a finished book (AndroidKJViewerEventListener)
		EndPageActivity end = Robolectric.buildActivity(EndPageActivity.class, intent).setup().get();
		TextView first = end.findViewById(R.id.tv_bookname1);
		TestServer.await(() -> first.getText().length() > 0);
		assertEquals("猜你喜欢", ((TextView) end.findViewById(R.id.tv_title_like)).getText().toString());
		assertFalse(((TextView) end.findViewById(R.id.tv_bookname3)).getText().toString().isEmpty());
	}
}
