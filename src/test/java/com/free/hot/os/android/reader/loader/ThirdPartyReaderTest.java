package com.free.hot.os.android.reader.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.free.hot.TestServer;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.ui.main.KingReaderApp;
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A Wo and a He book opened as the store does it (BookActionHelper -> BookLoader -> KingReaderApp). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyReaderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() throws Exception {
		TestServer.start().createUser("reader18", "pw1234", "13800000018");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDataManager.release();
		BookDataManager.init(app);
		ReaderSession.setAccessToken(null);
		KJApplicationInfo.doc = null;
		ReaderSettings.markGuideShown();
		AtomicReference<Object> login = new AtomicReference<>();
		KJApplicationInfo.nbsApi.loginByPassword(app, "reader18", "pw1234", new ResultCallback() {
			public void onFinished(Object r) { login.set("signed in"); }
		}, null);
		TestServer.await(() -> login.get() != null);
	}

	@After
	public void tearDown() {
		StubServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		ServerSetting.apply();
	}

	/** Opens the book of the store's read json and returns the text of the reader's page. */
	private String readerPage(String source, String id) throws Exception {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		new BookActionHelper(detail).openFromJson("{\"dt\":[{\"bid\":\"1000" + id + "\",\"bn\":\"书" + id
				+ "\",\"cprs\":3,\"" + source + "id\":\"" + source + "1000" + id + "\",\"oid\":1,\"vid\":\"1\"}]}");
		TestServer.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(KingReaderApp.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Robolectric.buildActivity(KingReaderApp.class, intent).setup();
		StringBuilder page = new StringBuilder();
		for (int i = 0; i < 100 && page.length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (KJApplicationInfo.doc instanceof TextDocument && KJApplicationInfo.doc.isOpen()) {
				for (LineBuffer line : ((TextDocument) KJApplicationInfo.doc).getPageLayout().lines) {
					page.append(line.chars, 0, line.count).append('\n');
				}
			}
		}
		return page.toString();
	}

	@Test
	public void freeFirstChapterOfEachSourceIsShownInTheReader() throws Exception {
		String wo = readerPage("wo", "2");
		assertTrue("Wo reader page: [" + wo + "]", wo.contains("云岚山的晨钟响过九下"));
		KJApplicationInfo.doc = null;
		String he = readerPage("he", "1");
		assertTrue("He reader page: [" + he + "]", he.contains("青石巷的尽头有一盏旧灯"));
	}
}
