package com.free.hot.os.android.reader.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.free.hot.TestServer;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.HeBookContent;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.activity.WoWebWap;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The He and Wo sources against the replacement server: volume lists, free text, paid chapters. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySourcesTest {

	private static final Object NONE = new Object();
	private final AtomicReference<Object> box = new AtomicReference<Object>();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		BookDataManager.release();
		BookDataManager.init(app);
		ReaderSession.setAccessToken(null);
		ReaderSession.setCookieStore(null);
		KJApplicationInfo.doc = null;
		TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	private class Box extends ResultCallback implements LoadCallback {
		Box() { box.set(NONE); }
		@Override public void onFinished(Object result) { box.set(result); }
		@Override public void onSuccess(Object result) { box.set(result); }
		@Override public void onFailure(Object reason) { box.set("failed: " + reason); }
	}

	private Object await() throws Exception {
		TestServer.await(() -> box.get() != NONE);
		return box.get();
	}

	@Test
	public void heBookOpensItsVolumesGivesFreeTextAndPricesAPaidChapter() throws Exception {
		NBSBookInfo book = new NBSBookInfo();
		book.id = "10001"; book.heid = "he10001";
		ContentManager.getInstance().login(app, null, new Box()); await();
		assertTrue(ReaderSession.getHeOnline());
		ContentManager.getInstance().loadVolumes(book, "asc", "1", "20", true, false, new Box(), null);
		NBSBookVolumeSet volumes = (NBSBookVolumeSet) await();
		assertEquals(4, volumes.size());
		assertEquals("第一章 巷口的灯", volumes.get(0).name);
		assertTrue(BookDataManager.getInstance().hasHeBookList("he10001"));
		VolumeService.fetchContent("he10001", "1", ReaderSession.getWoAppId(), new Box());
		assertTrue(((HeBookContent) await()).getContent().contains("青石巷的尽头有一盏旧灯"));
		VolumeService.fetchContent("he10001", "3", ReaderSession.getWoAppId(), new Box());
		HeBookContent terms = (HeBookContent) await();
		assertNull(terms.getContent());
		assertEquals("0.10", terms.getMarketPrice());
		// buying goes to the billing stand-in, which leaves the chapter unpaid: the terms come back
		VolumeService.request(VolumeService.heWapUrl() + terms.getOrderUrl(), new Box());
		HeBookContent again = (HeBookContent) await();
		assertNull(again.getContent());
		assertEquals("0.10", again.getMarketPrice());
	}

	@Test
	public void woBookOpensItsVolumesSavesFreeTextAndSendsAPaidChapterToItsOrderPage() throws Exception {
		NBSBookInfo book = new NBSBookInfo();
		book.id = "10002"; book.woid = "wo10002"; book.name = "云上剑歌";
		DownloadManager2.getInstance().loadBook(book, false, new Box());
		NBSBookVolumeSet volumes = (NBSBookVolumeSet) await();
		assertEquals(5, volumes.size());
		assertEquals("第一章 不出鞘的剑", volumes.get(0).name);
		DownloadManager2.getInstance().loadChapter(volumes.get(0), new Box(), 0, app, book.name, null);
		assertNull(await());
		// kept where the reader looks for the book's chapter 0 (its folder is the book's name)
		assertTrue(com.free.hot.os.android.net.download.CacheFiles.isCached(app,
				KJApplicationInfo.nbsApi.getUserName(), book.name, book.id, 0));
		assertTrue(savedChapterContaining("云岚山的晨钟响过九下"));
		DownloadManager2.getInstance().loadChapter(volumes.get(4), new Box(), 4, app, book.name, null);
		assertEquals("gowap", await());
		android.content.Intent order = shadowOf(app).getNextStartedActivity();
		assertEquals(WoWebWap.class.getName(), order.getComponent().getClassName());
		assertEquals("5", order.getStringExtra("chapterallindex"));
		assertFalse(savedChapterContaining("顾行挡在众人身前"));
		// the order page is the server's (ServerSetting); its billing stand-in leaves the chapter unbought
		WoWebWap wap = org.robolectric.Robolectric.buildActivity(WoWebWap.class, order).setup().get();
		String url = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) wap.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(StubServer.get().baseUrl() + "/api/order.action?"));
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("本章价格：0.12元") && page.contains("本章未购买"));
	}

	@Test
	public void savedChapterIndexKeepsTheDownloadHeaderAndTheCachedChapterText() throws Exception {
		java.io.File koc = new java.io.File(BookDataManager.getKocPath("reader", "云上剑歌"));
		koc.getParentFile().mkdirs();
		try (java.io.OutputStream os = new java.io.FileOutputStream(koc)) {
			com.free.hot.core.filetype.book.model.CacheWriter writer = new com.free.hot.core.filetype.book.model.CacheWriter();
			writer.writeHeader(os, "reader", "10002", "0,1");
			com.free.hot.filetype.book.shelf.BookResult chapter = new com.free.hot.filetype.book.shelf.BookResult();
			chapter.content = "第一章的正文\n";
			writer.writeBook(os, chapter);
		}
		com.free.hot.core.filetype.book.index.ChapterIndex index = com.free.hot.core.filetype.book.index.ChapterIndex.load(koc);
		index.add("10002", 2);
		assertTrue(index.save(koc));
		String saved = new String(Files.readAllBytes(koc.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.startsWith("KOC user=reader;book=10002;chapter=0,1\n") && saved.endsWith("第一章的正文\n"));
		assertEquals(2, com.free.hot.core.filetype.book.index.ChapterIndex.load(koc).getChapterIndex("10002"));
	}

	/** Whether a chapter file kept on the device holds the text. */
	private static boolean savedChapterContaining(String text) throws Exception {
		java.nio.file.Path root = java.nio.file.Paths.get(BookDataManager.getOnlineDir());
		return Files.exists(root) && Files.walk(root).filter(p -> p.toString().endsWith(".koc"))
				.anyMatch(p -> { try { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8)
						.contains(text); } catch (Exception e) { return false; } });
	}
}
