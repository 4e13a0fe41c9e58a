package com.free.hot.os.android.reader.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.free.hot.TestServer;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.view.ChapterBuyDialog;
import com.free.hot.stubserver.StubServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zalratec.app.reader.ReaderSettings;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A Wo and a He book opened as the store does it (BookActionHelper -> BookLoader -> KingReaderApp), and shared from there; a source-type-1 book's unbought chapter stays unread. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyReaderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private KingReaderApp reader;

	@Before
	public void signIn() throws Exception {
		TestServer.start().createUser("reader18", "pw1234", "13800000018");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDataManager.release();
		BookDataManager.init(app);
		ReaderSession.setAccessToken(null);
		KJApplicationInfo.doc = null;
		BookShelfManager.getInstance().setBook(null); // no book or bridge tap left by an earlier test (its clock restarts)
		java.lang.reflect.Field tap = JsBridge.class.getDeclaredField("lastActionTime");
		tap.setAccessible(true);
		tap.setLong(null, 0);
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
		return readerPage("\"bid\":\"1000" + id + "\",\"bn\":\"书" + id + "\",\"cprs\":3,\"" + source + "id\":\"" + source
				+ "1000" + id + "\",\"oid\":1,\"vid\":\"1\"", (NBSBookVolume) null);
	}

	/** As above for the book's json fields; next (if any) is the chapter listed after the one opened. */
	private String readerPage(String book, NBSBookVolume next) throws Exception {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		new BookActionHelper(detail).openFromJson("{\"dt\":[{" + book + "}]}");
		if (next != null) BookShelfManager.getInstance().getCurrentBook().vols.add(next);
		TestServer.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(KingReaderApp.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		reader = Robolectric.buildActivity(KingReaderApp.class, intent).setup().get();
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

	@Test
	public void cachedPaidChapterOfASourceType1BookGoesToChargingAndStaysUnread() throws Exception {
		String[] cached = {"第二章 写信的人\n楼上住着一个叫小满的姑娘。", "第三章 灯坏了\n入冬后，灯坏了。"};
		for (int i = 0; i < 2; i++) { // chapters 2 (free) and 3 (sold by chapter, not bought) of book 10001 are on the device
			File koc = new File(BookDataManager.getChapterPath("reader18", "青石巷的灯", i + 1));
			koc.getParentFile().mkdirs();
			Files.write(koc.toPath(), cached[i].getBytes(StandardCharsets.UTF_8));
		}
		NBSBookVolume paid = NBSBookVolume.fromJSON(new JSONObject("{\"index\":2,\"id\":\"10001003\",\"name\":\"第三章 灯坏了\",\"purchaseType\":2}"));
		assertTrue(readerPage("\"bid\":\"10001\",\"bn\":\"青石巷的灯\",\"cprs\":1,\"oid\":2,\"vid\":\"10001002\",\"isc\":0", paid).contains("小满"));
		reader.getReader().getKJViewer().onViewerCmd(116); // next page at the chapter's end
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ChapterBuyDialog);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, ((TextDocument) KJApplicationInfo.doc).getChapterIndex()); // still chapter 2
	}

	@Test
	public void shareFromTheReaderHandsTitleAndLinkToWeChat() throws Exception {
		assertTrue(readerPage("wo", "2").contains("云岚山的晨钟响过九下"));
		// WeChat, another app, is installed: the package with the certificate the SDK checks for
		java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] {new Signature((String) cert.get(null))};
		shadowOf(app.getPackageManager()).installPackage(wechat);
		while (shadowOf(app).getNextStartedActivity() != null); // what was started before the share

		reader.getReader().getKJViewer().onViewerCmd(173); // the caption bar's share command
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 微信好友
		Intent[] handedOn = new Intent[1];
		TestServer.await(() -> {
			for (Intent i; handedOn[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;)
				if ("com.tencent.mm".equals(i.getComponent().getPackageName())) handedOn[0] = i;
			return handedOn[0] != null;
		});
		SendMessageToWX.Req req = new SendMessageToWX.Req(handedOn[0].getExtras()); // as WeChat reads it
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("书2", req.message.title);
		String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		assertTrue(link, link.contains("BookDetail/Index/10002"));
	}
}
