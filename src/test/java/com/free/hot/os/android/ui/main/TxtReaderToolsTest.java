package com.free.hot.os.android.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.widget.ListView;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.activity.ChapterAcitvity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.zalratec.app.reader.ReaderSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Theme, catalogue, bookmark and listen on a local TXT book with chapters, opened as the shelf does. */
@RunWith(RobolectricTestRunner.class)
public class TxtReaderToolsTest {
	private ActivityController<KingReaderApp> controller;
	private AndroidKJViewer viewer;
	private String path;

	@Before
	public void openBook() throws Exception {
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		ReaderSettings.markGuideShown();
		java.io.File book = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "chapters.txt");
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c <= 5; c++) {
			sb.append("第").append(c).append("章 标题").append(c).append("\n");
			for (int i = 1; i <= 80; i++) sb.append("Ch").append(c).append("Line").append(i).append(" 这是正文。\n");
		}
		java.nio.file.Files.write(book.toPath(), sb.toString().getBytes("UTF-8"));
		path = book.getAbsolutePath();
		com.free.hot.cache.ReadHistory shelfBooks = new com.free.hot.cache.ReadHistory(); // imported onto the shelf
		shelfBooks.addBook(new com.free.hot.cache.BookUrl(path), true);
		BookDataManager.getInstance().saveHistory(shelfBooks);
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ReaderLauncher.open(shelf, path, -1L, 102);
		controller = Robolectric.buildActivity(KingReaderApp.class, shadowOf(shelf).getNextStartedActivityForResult().intent).setup();
		viewer = controller.get().reader.getKJViewer();
		await(() -> viewer.isOpen() && !pageText().isEmpty());
	}

	private void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue("timed out", done.call());
	}

	private String pageText() {
		StringBuilder sb = new StringBuilder();
		for (LineBuffer line : ((TextDocument) viewer.doc).getPageLayout().lines) sb.append(line.chars, 0, line.count).append('\n');
		return sb.toString();
	}

	@Test
	public void dayNightThemeTakesEffectAndIsKept() {
		assertTrue(viewer.readingIsDaytimeMode());
		viewer.onViewerCmd(144);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(viewer.readingIsDaytimeMode());
		assertEquals(viewer.setting.nightTheme.id, viewer.setting.txtTheme.id);
		controller.pause().stop().destroy();
		DocSetting saved = new DocSetting();
		BookDataManager.getInstance().readSettings(saved);
		assertEquals(1, saved.common.readingMode);
	}

	@Test
	public void catalogueListsChaptersAndJumpsToTheChosenOne() throws Exception {
		viewer.onViewerCmd(111);
		ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(ChapterAcitvity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(111, started.requestCode);
		ChapterAcitvity catalogue = Robolectric.buildActivity(ChapterAcitvity.class, started.intent).setup().get();
		ListView list = findList(catalogue.getWindow().getDecorView());
		int headers = list.getHeaderViewsCount();
		assertEquals(5, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
		assertTrue(String.valueOf(list.getAdapter().getItem(headers + 2)), String.valueOf(list.getAdapter().getItem(headers + 2)).contains("第3章"));
		shadowOf(list).performItemClick(headers + 2);
		assertTrue(catalogue.isFinishing());
		shadowOf(controller.get()).receiveResult(started.intent, shadowOf(catalogue).getResultCode(), shadowOf(catalogue).getResultIntent());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		await(() -> pageText().contains("第3章 标题3"));
		assertFalse(pageText().contains("第2章"));
	}

	private static ListView findList(android.view.View v) {
		if (v instanceof ListView && v.isShown()) return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	@Test
	public void searchBarFindsAWordAndShowsItsPage() throws Exception {
		viewer.onViewerCmd(101);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		android.view.View bar = controller.get().findViewById(com.base.R.id.search_edit_frame);
		assertTrue(bar.isShown());
		((android.widget.EditText) bar.findViewById(com.base.R.id.search_src_text)).setText("Ch4Line30 ");
		bar.findViewById(com.base.R.id.search_go_btn).performClick();
		await(() -> pageText().contains("Ch4Line30 这是正文"));
		assertFalse(pageText().contains("Ch1Line"));
	}

	@Test
	public void bookmarkButtonAddsABookmarkTheCatalogueLists() throws Exception {
		LocalBooksTest.tapCaption(controller.get(), com.base.R.id.to_book_mark); // 添加书签
		java.util.List<com.free.hot.cache.Bookmark2> marks = BookDataManager.getInstance().getBookmarks(path, false);
		assertEquals(1, marks.size());
		assertTrue(String.valueOf(marks.get(0).content), String.valueOf(marks.get(0).content).contains("第1章"));
		viewer.onViewerCmd(111);
		ChapterAcitvity catalogue = Robolectric.buildActivity(ChapterAcitvity.class, shadowOf(controller.get()).getNextStartedActivityForResult().intent).setup().get();
		findText(catalogue.getWindow().getDecorView(), catalogue.getString(com.base.R.string.reader_catalogue_bookmarks)).performClick();
		ListView list = findList(catalogue.getWindow().getDecorView());
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(((android.widget.TextView) row.findViewById(com.base.R.id.tv_bookmark_content)).getText().toString().contains("第1章"));
	}

	private static android.view.View findText(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void listenSpeaksThePage() throws Exception {
		viewer.onViewerCmd(171);
		await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		// the speech engine reports it is ready, as the system's TTS service does once bound
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		await(() -> spoken() != null);
		assertTrue(spoken(), spoken().contains("第1章"));
	}

	@Test
	public void boyVoiceChoiceIsSavedAndRestored() throws Exception {
		java.io.File voice = new java.io.File(BookDataManager.getVoiceDir(), "xiaochun.jet"); // the boy voice is downloaded
		voice.getParentFile().mkdirs();
		voice.createNewFile();
		com.free.hot.os.android.ui.view.ReadingSetBar bar = controller.get().reader.getReadSetBar();
		bar.setLocalVoiceButtonSelect(3);
		bar.saveSettings();
		assertEquals(3, bar.getSharePreference());
	}

	private static String spoken() {
		return ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
				: shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}
}
