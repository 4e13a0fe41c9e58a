package com.free.hot.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.free.hot.TestServer;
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

/** Issue 16: the store page, its "read" and "collect" actions through the tkr bridge, the shelf shortcut. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookStoreTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String storeUrl;
	private OnlineBookStoreActivity store;
	private WebView webView;

	@Before
	public void openStoreSignedIn() throws Exception {
		storeUrl = TestServer.start().baseUrl() + "/wap/Home/Index"; // IP_WAP_URL of the store's home
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDataManager.release();
		BookDataManager.init(app);
		StubServer.get().createUser("reader16", "pw1234", "13800000016");
		AtomicReference<Object> login = new AtomicReference<>();
		KJApplicationInfo.nbsApi.loginByPassword(app, "reader16", "pw1234", new ResultCallback() {
			public void onFinished(Object r) { login.set("signed in"); }
		}, null);
		TestServer.await(() -> login.get() != null);
		// as the app's start (Splash2Activity) and its shelf screen do
		KJApplicationInfo.loadConfig(app);
		KJApplicationInfo.loadCloud(app, "reader16");
		Intent intent = new Intent(app, OnlineBookStoreActivity.class).putExtra("IP_WAP_URL", storeUrl);
		store = Robolectric.buildActivity(OnlineBookStoreActivity.class, intent).setup().get();
		webView = store.wapView.getWebView();
	}

	@After
	public void tearDown() {
		StubServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		ServerSetting.apply();
	}

	/** The data-json of the loaded page's first link of the given class, as the page hands it to tkr. */
	private String firstBookJson(String linkClass) throws Exception {
		String page;
		try (Scanner in = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(), "UTF-8")) {
			page = in.useDelimiter("\\A").next();
		}
		Matcher m = Pattern.compile("class=\"" + linkClass + "\"[^>]*data-json=\"([^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	private static long bookId(String json) throws Exception {
		return new JSONObject(json).getJSONArray("dt").getJSONObject(0).getLong("bid");
	}

	@Test
	public void storePageLoadsAndReadOpensTheBookInTheReader() throws Exception {
		assertEquals(storeUrl, shadowOf(webView).getLastLoadedUrl());
		String json = firstBookJson("read");
		((JsBridge) shadowOf(webView).getJavascriptInterface("tkr")).ReadBook(json);
		TestServer.await(() -> shadowOf(store).peekNextStartedActivity() != null);
		Intent reader = shadowOf(store).getNextStartedActivity();
		assertEquals("com.free.hot.os.android.ui.main.KingReaderApp",
				app.getPackageManager().resolveActivity(reader, 0).activityInfo.name);
		assertEquals(bookId(json), reader.getLongExtra("BOOKID", -1));
		assertTrue(reader.getStringExtra(Intent.ACTION_VIEW).contains(".kot"));
	}

	@Test
	public void collectPutsTheBookOnTheShelf() throws Exception {
		String json = firstBookJson("collect");
		((JsBridge) shadowOf(webView).getJavascriptInterface("tkr")).CollectBook(json);
		TestServer.await(() -> BookDataManager.getInstance().getBookRecord("reader16", bookId(json)) != null);
		assertTrue(StubServer.get().shelfOf("reader16").contains(bookId(json)));
	}

	@Test
	public void shelfShortcutOpensMainActivity() {
		Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("kr://bookshelf:1977/view?id=1")).setPackage(app.getPackageName());
		assertEquals(ServiceActivity.class.getName(), app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, shortcut).setup().get();
		assertEquals("com.free.hot.novel.newversion.activity.home.MainActivity",
				shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		assertTrue(service.isFinishing());
	}
}
