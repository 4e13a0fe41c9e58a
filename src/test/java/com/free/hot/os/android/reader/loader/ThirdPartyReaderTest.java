/*
 * Drives the store's open path from start to finish for third-party books. A JSON book record goes
 * to BookActionHelper, the intent it starts is checked to resolve to KingReaderApp, and the reader
 * activity is built from that intent while the test polls the static KJApplicationInfo.doc for a
 * laid-out page. Setup gives each test a fresh user, a reinitialised BookDataManager, no access
 * token, no document and no current shelf book, because all of these are static and would
 * otherwise carry over from an earlier test. The tests then send viewer commands to the reader,
 * work the catalogue and buy dialogs, and check what the chapter cache holds afterwards.
 */
package com.free.hot.os.android.reader.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.base.R;

import com.free.hot.TestServer;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.ui.activity.ChapterAcitvity;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.page.chapterpage.ThridReaderChapterPage;
import com.free.hot.os.android.ui.view.ChapterBuyDialog2;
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
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A Wo and a He book opened as the store does it (BookActionHelper -> BookLoader -> KingReaderApp), shared, and a He book's catalogue and paid chapter; a source-type-1 book's unbought chapter stays unread. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyReaderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by readerPage so a test can send viewer commands to the reader it opened last.
	 */
	private KingReaderApp reader;
	/**
	 * Set by catalogueOf so a test can check afterwards that the catalogue is still open.
	 */
	private ChapterAcitvity catalogue;

	@Before
	public void signIn() throws Exception {
		TestServer.start().createUser("reader18", "pw1234", "13800000018");
		// Storage is reported as mounted before BookDataManager is initialised, so the init sees
		// mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookDataManager.release();
		BookDataManager.init(app);
		ReaderSession.setAccessToken(null);
		// The doc is static, and clearing it makes readerPage wait for this test's document
		// instead of reading one left from a previous test.
		KJApplicationInfo.doc = null;
		BookShelfManager.getInstance().setBook(null); // no book left open by an earlier test
		ReaderSettings.markGuideShown();
		// The tap guard is cleared both here and in tearDown, so no guarded state carries between
		// tests.
		TestServer.clearTapGuard();
		TestServer.signInLegacy(app, "reader18", "pw1234");
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
		TestServer.clearTapGuard();
	}

	/** Opens the book of the store's read json and returns the text of the reader's page. */
	private String readerPage(String source, String id) throws Exception {
		// For readerPage("wo", "2") the record reads
		// "bid":"10002","bn":"书2","cprs":3,"woid":"wo10002","oid":1,"vid":"1". The source prefix
		// both names the id field and starts its value.
		return readerPage("\"bid\":\"1000" + id + "\",\"bn\":\"书" + id + "\",\"cprs\":3,\"" + source + "id\":\"" + source
				+ "1000" + id + "\",\"oid\":1,\"vid\":\"1\"", (NBSBookVolume) null);
	}

	/** As above for the book's json fields; next (if any) is the chapter listed after the one opened. */
	private String readerPage(String book, NBSBookVolume next) throws Exception {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		new BookActionHelper(detail).openFromJson("{\"dt\":[{" + book + "}]}");
		// The extra volume is appended to the shelf's current book before the reader activity is
		// built, so the reader sees it as the chapter after the opened one.
		if (next != null) BookShelfManager.getInstance().getCurrentBook().vols.add(next);
		TestServer.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Resolving through the package manager checks that the intent really reaches
		// KingReaderApp, not just that it names it.
		assertEquals(KingReaderApp.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		reader = Robolectric.buildActivity(KingReaderApp.class, intent).setup().get();
		StringBuilder page = new StringBuilder();
		// Polls up to 100 times, each round a 50 ms sleep plus 100 ms of idled main looper, and
		// stops once any text is collected. On timeout it returns an empty string, which makes the
		// callers' contains checks fail.
		for (int i = 0; i < 100 && page.length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Only an open TextDocument has a page layout to read.
			if (KJApplicationInfo.doc instanceof TextDocument && KJApplicationInfo.doc.isOpen()) {
				for (LineBuffer line : ((TextDocument) KJApplicationInfo.doc).getPageLayout().lines) {
					// Only the first count chars of a LineBuffer belong to the line.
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
		// Cleared so the second poll does not read the Wo document that is still held.
		KJApplicationInfo.doc = null;
		String he = readerPage("he", "1");
		assertTrue("He reader page: [" + he + "]", he.contains("青石巷的尽头有一盏旧灯"));
	}

	@Test
	public void storeOpenOfAnEmptyBookListOpensNothing() throws Exception {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		new BookActionHelper(detail).openFromJson("{\"dt\":[]}"); // the store found no such book
		// Idles a full second so that any launch the helper would post has run before the check
		// that nothing was started.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(detail).peekNextStartedActivityForResult());
	}

	@Test
	public void cachedPaidChapterOfASourceType1BookGoesToChargingAndStaysUnread() throws Exception {
		String[] cached = {"第二章 写信的人\n楼上住着一个叫小满的姑娘。", "第三章 灯坏了\n入冬后，灯坏了。"};
		for (int i = 0; i < 2; i++) { // chapters 2 (free) and 3 (sold by chapter, not bought) of book 10001 are on the device
			// The two texts go to the paths BookDataManager gives for indexes 1 and 2 of this
			// user's book, with parent folders created first.
			File koc = new File(BookDataManager.getChapterPath("reader18", "青石巷的灯", i + 1));
			koc.getParentFile().mkdirs();
			Files.write(koc.toPath(), cached[i].getBytes(StandardCharsets.UTF_8));
		}
		// Index 2 is where the second cached file was written, so this chapter's text is on the
		// device but has not been bought.
		NBSBookVolume paid = NBSBookVolume.fromJSON(new JSONObject("{\"index\":2,\"id\":\"10001003\",\"name\":\"第三章 灯坏了\",\"purchaseType\":2}"));
		// The record has cprs 1 and no source id field, unlike the records built by
		// readerPage(source, id). The opened chapter must show its cached text, which contains 小满.
		assertTrue(readerPage("\"bid\":\"10001\",\"bn\":\"青石巷的灯\",\"cprs\":1,\"oid\":2,\"vid\":\"10001002\",\"isc\":0", paid).contains("小满"));
		reader.getReader().getKJViewer().onViewerCmd(116); // next page at the chapter's end
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ChapterBuyDialog);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The document's chapter index is unchanged after the buy dialog appears, so the cached
		// paid chapter was never loaded.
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
		// A PackageInfo holding only a package name and that signature is enough for the shadow
		// package manager to report the app as installed.
		wechat.signatures = new Signature[] {new Signature((String) cert.get(null))};
		shadowOf(app.getPackageManager()).installPackage(wechat);
		while (shadowOf(app).getNextStartedActivity() != null); // what was started before the share

		reader.getReader().getKJViewer().onViewerCmd(173); // the caption bar's share command
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 微信好友
		// A one-element array lets the lambda below store the intent it finds.
		Intent[] handedOn = new Intent[1];
		TestServer.await(() -> {
			// Drains the started activities until one targets the WeChat package, skipping any
			// others started along the way.
			for (Intent i; handedOn[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;)
				if ("com.tencent.mm".equals(i.getComponent().getPackageName())) handedOn[0] = i;
			return handedOn[0] != null;
		});
		SendMessageToWX.Req req = new SendMessageToWX.Req(handedOn[0].getExtras()); // as WeChat reads it
		// WXSceneSession is the scene for sending to a single chat, which matches the first menu
		// item clicked.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("书2", req.message.title);
		String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		// The link carries the book id 10002 that readerPage("wo", "2") put in the record.
		assertTrue(link, link.contains("BookDetail/Index/10002"));
	}

	/** Awaits a showing ChapterBuyDialog2 and checks its price of one chapter. */
	private static ChapterBuyDialog2 awaitBuyDialog() throws Exception {
		TestServer.await(new Callable<Boolean>() {
			// Requires isShowing as well, so a dialog of this class that has already been
			// dismissed does not end the wait.
			@Override public Boolean call() { return ShadowDialog.getLatestDialog() instanceof ChapterBuyDialog2 && ShadowDialog.getLatestDialog().isShowing(); }
		});
		ChapterBuyDialog2 buy = (ChapterBuyDialog2) ShadowDialog.getLatestDialog();
		// 0.10 yuan is the same 10 fen price the tests' comments give for the third He chapter.
		assertEquals("购买一章 0.10元", ((TextView) buy.findViewById(R.id.orderBtn)).getText().toString());
		return buy;
	}

	/** Buys one chapter in the dialog: the billing stand-in answers with the terms again. */
	private static void buyOneAndAwaitTheAnswer(ChapterBuyDialog2 buy) throws Exception {
		buy.findViewById(R.id.layout1).performClick();
		// The latest dialog right after the click is taken to be the loading dialog, and waiting
		// for it to close means the server's answer has been handled.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestServer.await(new Callable<Boolean>() {
			@Override public Boolean call() { return !loading.isShowing(); }
		});
	}

	private boolean chapterKept(int index) {
		// Looks in the cache under the signed-in user, book name 书1 and id 10001, which is the He
		// book that readerPage("he", "1") opens. The index is zero-based, so 2 is the third
		// chapter.
		return CacheFiles.isCached(app, KJApplicationInfo.nbsApi.getUserName(), "书1", "10001", index);
	}

	/** Opens the book, presses 目录 and awaits the catalogue's list of the volumes. */
	private ListView catalogueOf(String source, String id, final int volumes) throws Exception {
		// Requires text on the page before the catalogue command is sent, so the reader has a
		// document to list.
		assertTrue(readerPage(source, id).length() > 0);
		reader.getReader().getKJViewer().onViewerCmd(111); // 目录
		catalogue = Robolectric.buildActivity(ChapterAcitvity.class, shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
		// Walks a fixed nesting: the content view's first child, then that child's second child,
		// then its first page. Any change to this layout breaks the lookup.
		ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) catalogue.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		final ListView list = ((ThridReaderChapterPage) pages.getChildAt(0)).getBookList().getListView().getRefreshableView();
		TestServer.await(new Callable<Boolean>() {
			// Header rows are subtracted, so volumes is the number of chapter rows.
			@Override public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == volumes; }
		});
		return list;
	}

	@Test
	public void catalogueListsTheSourcesVolumesAndAPaidHeOneShowsTheBuyDialogWhichLeavesItUnpaid() throws Exception {
		catalogueOf("wo", "2", 5);
		KJApplicationInfo.doc = null;
		ListView list = catalogueOf("he", "1", 4);
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 2); // 第三章, 10 fen
		buyOneAndAwaitTheAnswer(awaitBuyDialog());
		// The catalogue stays open after the one-chapter buy returns.
		assertFalse(catalogue.isFinishing());
		// The chapter offered for sale was not written to the cache.
		assertFalse(chapterKept(2));
		assertEquals("", ((BookItem) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).tag); // not bought
		// The server now records chapter 3 as bought. Reopening the book builds a fresh catalogue,
		// whose row for that chapter should carry the 已购买 tag.
		StubServer.get().grantSourcePurchase(10001, 3);
		KJApplicationInfo.doc = null;
		list = catalogueOf("he", "1", 4);
		assertEquals("已购买", ((BookItem) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).tag);
	}

	@Test
	public void paidHeChapterReachedInTheReaderShowsTheBuyDialogWhichLeavesItUnpaid() throws Exception {
		assertTrue(readerPage("he", "1").contains("青石巷的尽头有一盏旧灯"));
		// The first next-page command moves into chapter 2, which is free.
		reader.getReader().getKJViewer().onViewerCmd(116); // next page at the end of chapter 1: chapter 2 is free
		TestServer.await(new Callable<Boolean>() { // kept, and opened in the reader (OpenFileTask, off the main thread)
			// Both conditions are needed: the chapter file is cached, and the document has moved
			// to index 1.
			@Override public Boolean call() { return chapterKept(1) && ((TextDocument) KJApplicationInfo.doc).getChapterIndex() == 1; }
		});
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past JsBridge's tap guard
		reader.getReader().getKJViewer().onViewerCmd(116); // chapter 3 costs 10 fen
		buyOneAndAwaitTheAnswer(awaitBuyDialog());
		// The third chapter, index 2, is still not cached after the buy dialog closes.
		assertFalse(chapterKept(2));
	}
}
