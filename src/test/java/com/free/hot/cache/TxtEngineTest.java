/*
 * Runs one TXT book through ViewerController and TextDocument, saved once as GBK and once as
 * UTF-8. Both encodings must give the same paging, search and chapter results. Each test loops
 * over CHARSETS, writing a fresh file with open and reading the current page with page. The
 * paragraph numbers asserted on each page depend on the 480 by 800 work area.
 */
package com.free.hot.cache;

import static org.junit.Assert.*;

import com.free.hot.os.android.ui.main.AndroidKJFileView;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/** A TXT book, saved as GBK and as UTF-8, read through the reader's engine: pages, search, chapters. */
@RunWith(RobolectricTestRunner.class)
public class TxtEngineTest {
	private static final String[] CHARSETS = {"GBK", "UTF-8"};
	/**
	 * NUM gives the chapter numbers in headings and MARK the paragraph tag for each chapter, both
	 * indexed by chapter.
	 */
	private static final String[] NUM = {"一", "二", "三"}, MARK = {"甲", "乙", "丙"};
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		// As in the reader: building its text view registers the text render documents draw with.
		new AndroidKJFileView(RuntimeEnvironment.getApplication());
	}

	/** Three chapters of 40 paragraphs, several pages each; "琥珀" only in paragraph 丙7. */
	private static String book() {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < 3; c++) {
			// Each heading line is of the form 第…章, which findAllChapter('第', '章') in
			// listsChaptersAndJumpsToOne looks for.
			sb.append("第").append(NUM[c]).append("章 山中").append(NUM[c]).append("记\r\n");
			for (int p = 0; p < 40; p++) {
				sb.append("　　").append(MARK[c]).append("段").append(p).append("，")
						.append(c == 2 && p == 7 ? "琥珀" : "").append("山风吹过竹林，溪水流过石桥。\r\n");
			}
		}
		return sb.toString();
	}

	private ViewerController open(String charset) throws Exception {
		// One file name per charset, because TemporaryFolder.newFile fails if the file already
		// exists.
		File f = tmp.newFile("book-" + charset + ".txt");  // the same book, in the given encoding
		Files.write(f.toPath(), book().getBytes(Charset.forName(charset)));
		ViewerController v = new ViewerController();
		v.initWorkArea(new Rect2(0, 0, 480, 800));
		assertTrue(charset, v.openFile(f.getAbsolutePath()));
		return v;
	}

	private static String page(ViewerController v) { return ((TextDocument) v.doc).getPageLayout().textFrom(0); }

	@Test
	public void opensAtStartAndPagesForwardAndBack() throws Exception {
		for (String cs : CHARSETS) {
			ViewerController v = open(cs);
			TextDocument d = (TextDocument) v.doc;
			String p1 = page(v);
			// A newly opened book starts at text position 0.
			assertEquals(cs, 0, d.getTxtPos());
			assertTrue(cs + ": " + p1, p1.trim().startsWith("第一章 山中一记"));
			assertTrue(cs + ": " + p1, p1.contains("甲段0，山风吹过竹林，溪水流过石桥。"));
			assertTrue(cs, d.nextPage());
			String p2 = page(v);
			long pos2 = d.getTxtPos();
			assertTrue(cs, pos2 > 0);
			// With this page size the second page reaches paragraph 20, and the third reaches 30.
			assertTrue(cs + ": " + p2, p2.contains("甲段20，"));
			assertFalse(cs + ": " + p2, p2.contains("甲段0，"));
			assertTrue(cs, d.nextPage());
			assertTrue(cs + ": " + page(v), page(v).contains("甲段30，"));

			assertTrue(cs, d.prevPage());
			// Going back must restore exactly the same page text and the same position as going
			// forward, in both encodings.
			assertEquals(cs, p2, page(v));
			assertEquals(cs, pos2, d.getTxtPos());
			assertTrue(cs, d.prevPage());
			assertEquals(cs, p1, page(v));
			assertEquals(cs, 0, d.getTxtPos());
			assertTrue(cs, d.isStartOfBook());
		}
	}

	@Test
	public void searchFindsWordAndJumpShowsIt() throws Exception {
		for (String cs : CHARSETS) {
			ViewerController v = open(cs);
			TextDocument d = (TextDocument) v.doc;
			SearchResult r = d.search(new TextPosition(0), "琥珀", null);
			// start > 0 because the word is in chapter three, and end > start holds for any
			// non-empty match.
			assertTrue(cs, r.found && r.end > r.start && r.start > 0);
			assertTrue(cs, v.jumpToBm(new TextPosition(r.start)));
			// After the jump the page begins exactly at the match, not at the start of its
			// paragraph.
			assertTrue(cs + ": " + page(v), page(v).startsWith("琥珀山风吹过竹林"));
			assertFalse(cs, d.search(new TextPosition(0), "玛瑙", null).found);
		}
	}

	@Test
	public void listsChaptersAndJumpsToOne() throws Exception {
		for (String cs : CHARSETS) {
			ViewerController v = open(cs);
			List<Bookmark2> chapters = ((TextDocument) v.doc).findAllChapter('第', '章');
			assertEquals(cs + ": " + chapters, 3, chapters.size());
			for (int c = 0; c < 3; c++) {
				assertTrue(cs + ": " + chapters.get(c), chapters.get(c).content.startsWith("第" + NUM[c] + "章 山中"));
			}
			// The first chapter is at position 0 because the file opens with its heading.
			assertEquals(cs, 0, chapters.get(0).position);
			Bookmark2 third = chapters.get(2);
			assertTrue(cs, v.jumpToBm(new TextPosition(third.position)));
			assertEquals(cs, third.position, v.getTxtPos());
			assertTrue(cs + ": " + page(v), page(v).trim().startsWith("第三章 山中三记"));
			assertTrue(cs + ": " + page(v), page(v).contains("丙段0，山风吹过竹林"));
			// The page starts at chapter three, so no text from the end of chapter two is left on
			// it.
			assertFalse(cs + ": " + page(v), page(v).contains("乙段39"));
		}
	}
}
