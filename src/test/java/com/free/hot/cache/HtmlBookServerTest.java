package com.free.hot.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.free.hot.http.server.HttpServerController;
import com.free.hot.os.android.ui.main.AndroidKJFileHtmlView;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Books shown by the HTML view: an EPUB's or a CHM's pages are served over the local loopback HTTP server, an HTML file in place. */
@RunWith(RobolectricTestRunner.class)
public class HtmlBookServerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static void put(ZipOutputStream out, String name, String text) throws Exception {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ZipEntry e = new ZipEntry(name);
		if (name.equals("mimetype")) {  // the EPUB rule: "mimetype" first and uncompressed
			CRC32 crc = new CRC32();
			crc.update(b);
			e.setMethod(ZipEntry.STORED);
			e.setSize(b.length);
			e.setCrc(crc.getValue());
		}
		out.putNextEntry(e);
		out.write(b);
		out.closeEntry();
	}

	private static String chapter(String title, String mark) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
				.append(title).append("</title></head><body><h1>").append(title).append("</h1>");
		for (int p = 0; p < 5; p++) sb.append("<p>").append(mark).append(p).append("，山风吹过竹林。</p>");
		return sb.append("</body></html>").toString();
	}

	/** A minimal valid EPUB 2: mimetype, container, package, NCX table of contents, two chapters. */
	private File writeEpub() throws Exception {
		File f = tmp.newFile("notes.epub");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			put(out, "mimetype", "application/epub+zip");
			put(out, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(out, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>山中记</dc:title><dc:identifier id=\"id\">mn-1</dc:identifier><dc:language>zh</dc:language></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
					+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
			put(out, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"mn-1\"/></head><docTitle><text>山中记</text></docTitle><navMap>"
					+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
					+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>");
			put(out, "OEBPS/c1.xhtml", chapter("第一章", "甲段"));
			put(out, "OEBPS/c2.xhtml", chapter("第二章", "乙段"));
		}
		return f;
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}

	@Test
	public void epubChapterIsServedToTheHtmlView() throws Exception {
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		File book = writeEpub();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidKJFileHtmlView view = new AndroidKJFileHtmlView(activity);  // registers itself as the HTML render
		ViewerController v = new ViewerController();
		v.initWorkArea(new Rect2(0, 0, 480, 800));
		HtmlDocument d = HtmlDocument.open(v, book.getAbsolutePath(), new TextPosition(0));
		assertNotNull(d);
		try {
			String url = shadowOf(view.getWebview()).getLastLoadedUrl();
			assertTrue(url, url.startsWith("http://localhost:20"));
			String page = fetch(url);
			assertTrue(page, page.contains("第一章") && page.contains("甲段0，山风吹过竹林。"));
			assertFalse(page, page.contains("乙段0"));
			// Turning the page shows the next chapter, from the same server.
			assertTrue(d.nextPage());
			String next = shadowOf(view.getWebview()).getLastLoadedUrl();
			assertNotEquals(url, next);
			assertTrue(fetch(next).contains("乙段0，山风吹过竹林。"));
			assertTrue(d.isEndOfBook());
		} finally {
			d.close();
		}
	}

	@Test
	public void firstBookKeepsItsServerWhenASecondIsOpened() throws Exception {
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		File chm = tmp.newFile("admin.chm");
		try (InputStream in = getClass().getResourceAsStream("/test-documents/chm/admin.chm")) {
			Files.copy(in, chm.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		AndroidKJFileHtmlView view = new AndroidKJFileHtmlView(Robolectric.buildActivity(Activity.class).setup().get());
		ViewerController v = new ViewerController();
		v.initWorkArea(new Rect2(0, 0, 480, 800));
		HtmlDocument d = HtmlDocument.open(v, writeEpub().getAbsolutePath(), new TextPosition(0));
		ViewerController second = new ViewerController();
		second.initWorkArea(new Rect2(0, 0, 480, 800));
		try {
			assertTrue(second.openFile(chm.getAbsolutePath()));
			assertTrue(d.nextPage());  // the EPUB's next chapter, from the EPUB's own server
			assertTrue(fetch(shadowOf(view.getWebview()).getLastLoadedUrl()).contains("乙段0，山风吹过竹林。"));
		} finally {
			second.closeFile(false);
			d.close();
		}
	}

	/** A book server whose port is already taken reports that it did not start. */
	@Test
	public void serverOnATakenPortDoesNotStart() throws Exception {
		try (ServerSocket taken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			HttpServerController server = new HttpServerController(null, taken.getLocalPort());
			assertEquals(0, server.start());
			assertFalse(server.isRunning());
		}
	}

	@Test
	public void htmlBookIsServedToTheHtmlView() throws Exception {
		File book = tmp.newFile("notes.html");
		Files.write(book.toPath(), chapter("序章", "丁段").getBytes(StandardCharsets.UTF_8));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidKJFileHtmlView view = new AndroidKJFileHtmlView(activity);
		ViewerController v = new ViewerController();
		v.initWorkArea(new Rect2(0, 0, 480, 800));
		assertTrue(v.openFile(book.getAbsolutePath()));  // as the reader opens a file: by its extension
		try {
			String url = shadowOf(view.getWebview()).getLastLoadedUrl();  // a plain HTML file is shown in place
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(url, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("丁段4，山风吹过竹林。"));
			}
		} finally {
			v.closeFile(false);
		}
	}

	@Test
	public void chmBookIsServedToTheHtmlView() throws Exception {
		File book = tmp.newFile("admin.chm");  // a sample CHM help file, LZX-compressed
		try (InputStream in = getClass().getResourceAsStream("/test-documents/chm/admin.chm")) {
			Files.copy(in, book.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidKJFileHtmlView view = new AndroidKJFileHtmlView(activity);
		ViewerController v = new ViewerController();
		v.initWorkArea(new Rect2(0, 0, 480, 800));
		assertTrue(v.openFile(book.getAbsolutePath()));
		try {
			String url = shadowOf(view.getWebview()).getLastLoadedUrl();
			assertTrue(url, url.startsWith("http://localhost:20"));
			// the CHM's default topic, decompressed and served by the app's local server
			assertTrue(url, url.endsWith("/html/adminnetframeworkadministratoroverview.htm"));
			assertTrue(fetch(url).contains("<TITLE>.NET Framework Administrator Overview</TITLE>"));
		} finally {
			v.closeFile(false);
		}
	}
}
