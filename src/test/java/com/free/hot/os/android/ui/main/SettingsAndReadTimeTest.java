package com.free.hot.os.android.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.base.R;
import com.base.track.TrackItem;
import com.base.track.TrackStore;
import com.free.hot.TestServer;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.ZZReaderApp;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.activity.AppSettingActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;
import java.util.concurrent.Callable;

/** In an online book opened from its detail page: the reader's settings page and its reading time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndReadTimeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private ZZReaderApp reader;
	private AndroidKJViewer viewer;

	@Before
	public void openBookInTheReader() throws Exception {
		server = TestServer.start();
		BookDataManager.release();
		BookDataManager.init(app);
		ReaderSettings.markGuideShown();
		UserManager.getInstance().setToken(server.createUser("读者17", "pw123456", null));
		Intent detail = new Intent(app, BookDetailActivity.class).putExtra("bookid", 10001L);
		Activity page = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
		idle(() -> ((TextView) page.findViewById(com.ikan.novel.R.id.nv_bd_name)).getText().length() > 0);
		page.findViewById(com.ikan.novel.R.id.nv_bd_read).performClick();
		idle(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		reader = Robolectric.buildActivity(ZZReaderApp.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		viewer = reader.reader.getKJViewer();
		idle(() -> viewer.isOpen());
		com.free.hot.cache.LineBuffer first = ((com.free.hot.cache.TextDocument) viewer.doc).getPageLayout().lines.get(0);
		assertTrue(new String(first.chars, 0, first.count).startsWith("第一章")); // the first chapter is shown
		while (shadowOf(app).getNextStartedActivity() != null); // what was started before the test's action
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	private static void idle(Callable<Boolean> done) throws Exception {
		TestServer.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return done.call(); });
	}

	/** The toggle of the settings row labelled label (a row is its label, then its control). */
	private static ToggleButton toggle(View v, String label) {
		if (!(v instanceof ViewGroup)) return null;
		ViewGroup g = (ViewGroup) v;
		if (g.getChildAt(0) instanceof TextView && label.contentEquals(((TextView) g.getChildAt(0)).getText()) && g.getChildAt(1) instanceof ToggleButton)
			return (ToggleButton) g.getChildAt(1);
		for (int i = 0; i < g.getChildCount(); i++) if (toggle(g.getChildAt(i), label) != null) return toggle(g.getChildAt(i), label);
		return null;
	}

	@Test
	public void aSettingChangedFromTheReaderMenuIsKept() throws Exception {
		String label = app.getString(R.string.misc_setting_show_last_read);
		viewer.onViewerCmd(107);
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(AppSettingActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<AppSettingActivity> settings = Robolectric.buildActivity(AppSettingActivity.class, started.intent).setup();
		ToggleButton showLastRead = toggle(settings.get().getWindow().getDecorView(), label);
		boolean was = showLastRead.isChecked();
		showLastRead.performClick();
		settings.get().finish(); // back to the reader, which takes the result
		shadowOf(reader).receiveResult(started.intent, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
		settings.pause().stop().destroy();
		DocSetting stored = new DocSetting();
		BookDataManager.getInstance().readSettings(stored);
		assertEquals(!was, stored.common.showLastRead);
		AppSettingActivity reopened = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		assertEquals(!was, toggle(reopened.getWindow().getDecorView(), label).isChecked());
	}

	@Test
	public void seekBarWithNoListenerShowsTheDraggedValue() {
		com.free.hot.os.android.ui.uicontrols.SeekBar2 bar = new com.free.hot.os.android.ui.uicontrols.SeekBar2(reader, Robolectric.buildAttributeSet().build());
		bar.setDispBaseValue(2);
		bar.getSeekBar().setProgress(5);
		assertEquals("7", ((TextView) bar.findViewById(R.id.value)).getText().toString());
	}

	@Test
	public void readingTimeIsPostedWhenTheReaderCloses() throws Exception {
		for (int i = 0; i < 25; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); } // reading (the app times it by the wall clock)
		reader.findViewById(R.id.back).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.zh.base.R.id.base_dialog_negative).performClick(); // 退出
		assertTrue(reader.isFinishing());
		idle(() -> server.readTimeOf("读者17", 10001L) > 0);
		assertTrue(server.readTimeOf("读者17", 10001L) >= 2); // seconds
	}

	/** The reading time kept on the device for a book (seconds), or null when it has none. */
	private static String keptTime(long bookId) {
		for (TrackItem item : TrackStore.loadTrackList()) {
			if (item.getBookId().equals(String.valueOf(bookId))) {
				return item.getReadTime();
			}
		}
		return null;
	}

	@Test
	public void readingTimeOfATrackedBookRecordedOfflineIsKeptOnce() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null); // offline
		TrackStore.recordTrack(10002L, System.currentTimeMillis() - 2500); // read 2 s
		TrackStore.recordTrack(10002L, System.currentTimeMillis() - 3500); // read 3 s more
		assertEquals("5", keptTime(10002L));
	}

	@Test
	public void readingStartedOverADayAgoAddsNoTimeToATrackedBook() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null); // offline
		TrackStore.recordTrack(10003L, System.currentTimeMillis() - 2500); // read 2 s
		TrackStore.recordTrack(10003L, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L); // the reader was left open two days
		assertEquals("2", keptTime(10003L));
	}
}
