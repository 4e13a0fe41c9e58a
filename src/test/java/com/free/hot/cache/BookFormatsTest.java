/*
 * Checks that the text engine keeps a bookmark on a plain-text book after the book is closed and
 * opened again. It also checks that TXT books packed in a ZIP or a RAR open at the entry first by
 * name, and page forward and back. Each test writes its files into a temporary folder and opens
 * them through a fresh ViewerController with a 480 by 800 work area. It then reads a page's text
 * from its first layout line to see which paragraphs are on it. setUp resets the book store and
 * the history and builds an AndroidKJFileView before any document is opened.
 */
package com.free.hot.cache;

import static org.junit.Assert.*;

import android.app.Activity;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.main.AndroidKJFileView;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import org.junit.Before;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Bookmarks on a TXT book kept across reopening, and books packed in a ZIP or RAR, read through the reader's engine. */
@RunWith(RobolectricTestRunner.class)
public class BookFormatsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// Releasing before init means each test starts from a newly initialised store, not one
		// left open by an earlier test.
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		// With the history cleared, the only history entry is the one the bookmark test adds for
		// its own file.
		KJApplicationInfo.history = null;
		new AndroidKJFileView(RuntimeEnvironment.getApplication());
	}

	private static String book(String name) {
		StringBuilder sb = new StringBuilder();
		// Each of the 120 paragraphs carries the given name and its index, such as 甲段2, so an
		// assertion can tell which part of the book a page shows.
		for (int p = 0; p < 120; p++) sb.append("　　").append(name).append("段").append(p).append("，山风吹过竹林，溪水流过石桥。\r\n");
		return sb.toString();
	}

	private static ViewerController viewer() {
		ViewerController v = new ViewerController();
		v.initWorkArea(new Rect2(0, 0, 480, 800));
		return v;
	}

	/**
	 * Takes the page text from the first line of the current layout, which works only while v.doc
	 * is a TextDocument.
	 */
	private static String page(ViewerController v) { return ((TextDocument) v.doc).getPageLayout().textFrom(0); }

	@Test
	public void bookmarkOnTxtIsThereAfterReopening() throws Exception {
		File f = tmp.newFile("marked.txt");
		Files.write(f.toPath(), book("甲").getBytes(StandardCharsets.UTF_8));
		// The reader records an opened book in its history, which gives the book its stored record.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogHelper.addToHistory(activity, f.getAbsolutePath());

		ViewerController v = viewer();
		assertTrue(v.openFile(f.getAbsolutePath()));
		TextDocument d = (TextDocument) v.doc;
		// Moving past the first page gives the mark a position above 0, so the reopened book
		// cannot pass just by opening at the start.
		assertTrue(d.nextPage());
		Bookmark2 mark = d.getCurrentMark();
		assertTrue(mark.position > 0);
		assertTrue(d.addBookmark(mark, false));
		// The marks are saved and the file is closed before a second viewer opens it, so the marks
		// read back have to come from the store.
		d.saveBookmarks(false);
		v.closeFile(true);

		ViewerController again = viewer();
		assertTrue(again.openFile(f.getAbsolutePath()));
		List<Bookmark2> marks = again.doc.getBookmarks();
		assertEquals("" + marks, 1, marks.size());
		assertEquals(mark.position, marks.get(0).position);
		assertTrue(again.jumpToBm(new TextPosition(marks.get(0).position)));
		// contains("甲段2") also matches paragraphs 20 to 29, so any page holding one of them
		// passes.
		assertTrue(page(again), page(again).contains("甲段2"));
	}

	/** A RAR 4 archive of stored (uncompressed) entries: marker, main header, a header before each entry, end. */
	private static void writeRar(File f, String[] names, byte[][] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The seven-byte marker comes before every block.
		out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
		// The main header block has six zero bytes after the common 7-byte block header.
		rarBlock(out, 0x73, 0, new byte[6]);
		for (int i = 0; i < names.length; i++) {
			byte[] n = names[i].getBytes(StandardCharsets.US_ASCII);
			CRC32 crc = new CRC32();
			crc.update(data[i]);
			// The 25 fixed bytes are the fields put below, 4+4+1+4+4+1+1+2+4, and the ASCII name
			// follows them.
			ByteBuffer b = ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN);
			// Both size fields hold the same length because the data is stored as is, and the CRC
			// is that of the entry's own bytes.
			b.putInt(data[i].length).putInt(data[i].length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x4d210000)
					.put((byte) 20).put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n);  // version 2.0, method "store"
			rarBlock(out, 0x74, 0x8000, b.array());
			// The entry's bytes follow its header directly, with no compression.
			out.write(data[i]);
		}
		// The end block has an empty body, so rarBlock gives it a header size of 7.
		rarBlock(out, 0x7b, 0x4000, new byte[0]);
		Files.write(f.toPath(), out.toByteArray());
	}

	private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] rest) {
		ByteBuffer h = ByteBuffer.allocate(5 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
		// The size field counts the two CRC bytes written outside h, plus these 5, plus rest. For
		// example, the entry header for "01.txt" gives 7 + 25 + 6 = 38.
		h.put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
		CRC32 crc = new CRC32();
		// The CRC covers the header from the type byte on, and only its low 16 bits are written,
		// low byte first.
		crc.update(h.array());
		out.write((int) crc.getValue());
		out.write((int) crc.getValue() >> 8);
		out.write(h.array(), 0, h.capacity());
	}

	@Test
	public void zipAndRarOfTxtBooksOpenAndPage() throws Exception {
		// 02.txt is written first in both archives, so a first page showing 甲 shows that the order
		// comes from the names and not from the order in the archive.
		String[] names = {"02.txt", "01.txt"};  // entries are read in name order: 01 first
		// data[i] belongs with names[i], so 02.txt holds the 乙 book and 01.txt holds the 甲 book.
		byte[][] data = {book("乙").getBytes(StandardCharsets.UTF_8), book("甲").getBytes(StandardCharsets.UTF_8)};
		File zip = tmp.newFile("books.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < names.length; i++) {
				out.putNextEntry(new ZipEntry(names[i]));
				out.write(data[i]);
				out.closeEntry();
			}
		}
		File rar = tmp.newFile("books.rar");
		writeRar(rar, names, data);
		for (File archive : new File[] {zip, rar}) {
			ViewerController v = viewer();
			assertTrue(archive.getName(), v.openFile(archive.getAbsolutePath()));
			TextDocument d = (TextDocument) v.doc;
			String p1 = page(v);
			assertTrue(p1, p1.contains("甲段0，山风吹过竹林"));
			assertTrue(d.nextPage());
			String p2 = page(v);
			// The second page has to show other 甲 paragraphs but not paragraph 0, and going back
			// has to give exactly the first page's text.
			assertTrue(p2, p2.contains("甲段") && !p2.contains("甲段0，"));
			assertTrue(d.prevPage());
			assertEquals(p1, page(v));
			// An entry can be named after the archive path, as the reader's file list does.
			ViewerController second = viewer();
			// The part after "|" picks 02.txt inside the archive in place of the default first
			// entry.
			assertTrue(second.openFile(archive.getAbsolutePath() + "|02.txt"));
			assertTrue(page(second), page(second).contains("乙段0，山风吹过竹林"));
		}
	}
}
