/*
 * Checks the task list, the reading-time task and the daily message dialog, each test with a newly
 * registered user. signUp logs out, clears TaskManager, binds the phone to get an SMS code and
 * registers with it. It then waits until TaskManager's private taskList fills, because
 * registration loads the tasks on its own. The helpers reload the tasks through loadTasks, find
 * one by its commend number, and lay out MainUserMessagePage until its coin text matches. Every
 * TestServer.start in signUp is matched by the TestServer.stop in stopServer.
 */
package com.free.hot.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.free.hot.TestServer;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.manager.DailyMessageHelper;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.novel.newversion.ui.MainUserMessagePage;
import com.free.hot.novel.newversion.ui.dialog.DailyMessageDialog;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.free.hot.stubserver.StubServer;
import com.free.hot.task.model.TaskItem;
import com.ikan.novel.R;
import com.zh.base.callback.ResultCallback;
import com.zh.base.thread.PrefsHelper;

import org.geometerplus.fbreader.book.Book;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The task list, the reading-time task and the daily message against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TasksAndDailyMessageTest {

	/**
	 * The same number is used for bindPhone and register, so the code read back with lastSmsCode
	 * belongs to it.
	 */
	private static final String PHONE = "13800000141";

	@Before
	public void signUp() throws Exception {
		TestServer.start();
		// Logging out and clearing the task singleton first keeps an earlier test's user and tasks
		// out of this one.
		UserManager.getInstance().logout();
		TaskManager.getInstance().clear();
		final AtomicReference<String> result = new AtomicReference<>();
		MessageCallback cb = new MessageCallback() {
			public void onSuccess() { result.set("ok"); }
			// Both outcomes set the reference, so each await ends; only the assertion after
			// register checks for "ok".
			public void onFailure(String message) { result.set("fail " + message); } };
		AccountManager accounts = AccountManager.getClient(RuntimeEnvironment.getApplication());
		accounts.bindPhone(PHONE, AccountAction.REGISTER.getCode(), cb);
		TestServer.await(() -> result.get() != null);
		// Reset so that the next await waits for register's reply instead of seeing bindPhone's
		// result.
		result.set(null);
		// lastSmsCode returns the code recorded for the bindPhone call above, which is why
		// bindPhone must come first.
		accounts.register(PHONE, "abc123", StubServer.get().lastSmsCode(PHONE), AccountAction.REGISTER.getCode(), cb);
		TestServer.await(() -> result.get() != null);
		assertEquals("ok", result.get());
		java.lang.reflect.Field list = TaskManager.class.getDeclaredField("taskList");
		list.setAccessible(true);
		TestServer.await(() -> !((List<?>) list.get(TaskManager.getInstance())).isEmpty()); // the sign-up's own load of the tasks
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	private static List<TaskItem> tasks() throws Exception {
		final List<TaskItem> got = new ArrayList<>();
		// Every call reloads the list from the server, so task(103) and task(102) each make a
		// separate load.
		TaskManager.getInstance().loadTasks(false, new ResultCallback<List<TaskItem>>() {
			public void onSuccess(List<TaskItem> list) { got.addAll(list); }
			// A failed load throws an AssertionError from the callback instead of adding anything
			// to the list.
			public void onFailure(String message) { throw new AssertionError(message); } });
		TestServer.await(() -> !got.isEmpty());
		return got;
	}

	private static TaskItem task(int commend) throws Exception {
		// Header rows are skipped because the list mixes section headings with tasks, as the names
		// test shows; an unknown commend number fails the test.
		for (TaskItem t : tasks()) if (!t.header && t.getTaskCommend() == commend) return t;
		throw new AssertionError("no task " + commend);
	}

	private static void showsCoinsOnUserPage(Activity host, String coins) throws Exception {
		MainUserMessagePage page = new MainUserMessagePage(host);
		host.setContentView(page);
		TestServer.await(() -> {
			// Measure and layout run again on every poll, so the text is read from a page laid out
			// after the latest asynchronous update, at a fixed exact size of 1080 by 4000.
			page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			page.layout(0, 0, 1080, 4000);
			TextView v = (TextView) page.findViewById(R.id.token_voucher_tv);
			return v != null && coins.equals(v.getText().toString());
		});
	}

	@Test
	public void taskListShowsTheTasks() throws Exception {
		List<String> names = new ArrayList<>();
		for (TaskItem t : tasks()) names.add(t.name);
		assertEquals("[每日任务, 每日登录, 阅读一章, 阅读十分钟, 新手任务, 加入书架]", names.toString());
	}

	@Test
	public void readingPastTheThresholdFinishesTask103AndPaysCoins() throws Exception {
		// The expected coin text is the sum of both tasks' rewards, because reading the chapter
		// also finishes task 102; rewards of 10 and 20, for example, would need "30" on the page.
		final int valveTime = task(103).getValveTime(), coins = task(103).goldCount + task(102).goldCount;
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		Book book = new Book(10003L, (String) null, "星港来信", "utf-8", "zh"); // a free book of the server
		book.setCurrBookChapterOid(1);
		ReaderLauncher.launch(shelf, book, 102); // as BookOpener opens it
		Intent open = shadowOf(shelf).getNextStartedActivityForResult().intent;
		// The reader class is taken from the intent's component name, so the test builds whatever
		// activity ReaderLauncher asked for.
		ActivityController<?> reader = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
		TestServer.await(() -> ((com.free.hot.os.android.ui.main.KingReaderApp) reader.get()).getReader().getKJViewer().isOpen()); // the chapter is shown
		// Advancing the system clock one second past valveTime before pause and stop is how the
		// test puts the reading time over the task's threshold.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(valveTime + 1));
		reader.pause().stop();
		// The chapter the reader loaded finishes task 102 as well, so the page shows both rewards.
		TestServer.await(() -> task(103).isCompleted() && task(102).isCompleted());
		showsCoinsOnUserPage(Robolectric.buildActivity(Activity.class).setup().get(), String.valueOf(coins));
	}

	private static void startHome() throws Exception { // waits until the home's user page has the user's info
		// Clearing the check-in first makes isCheckedInToday a signal that this start's own
		// check-in has finished.
		UserManager.getInstance().clearCheckIn();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.await(() -> UserManager.getInstance().isCheckedInToday());
	}

	@Test
	public void dailyMessageShowsOnceADay() throws Exception {
		// Yesterday's start showed yesterday's message.
		PrefsHelper.getInstance().putString("FIRST_AUTO_UPGRADE_APP_TODAY", "19700101");
		// These two prefs make the test's previous start look like an earlier day whose message
		// has not been marked as shown today.
		PrefsHelper.getInstance().putBoolean("TODAY_IS_SHOW_DAILY_MESSAGE_DIALOG", false);
		startHome(); // not checked in yet today: the home checks in; closing the coins shows the message
		ShadowDialog.getLatestDialog().dismiss();
		// The message dialog appears only after the coins dialog is dismissed, so it is polled for
		// rather than read at once.
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof DailyMessageDialog);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		assertTrue(((TextView) first.findViewById(R.id.content_tv)).length() > 0); // today's book
		assertEquals("去看看", ((TextView) first.findViewById(R.id.ok_btn)).getText().toString());
		first.dismiss();
		startHome(); // the second start the same day
		// The second start has no dialog to wait for, so the test sleeps and then runs the main
		// looper for two seconds to give any dialog time to appear.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// assertSame proves that no newer dialog was shown at all, not just that some message
		// dialog exists.
		assertSame(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void storedMessageWhoseButtonTextEndsWithTheSeparatorShows() throws Exception {
		java.lang.reflect.Field buttonText = DailyMessageHelper.class.getDeclaredField("buttonText");
		buttonText.setAccessible(true);
		// Clearing the static field first lets the await below tell when loadDailyMessage has
		// stored a message.
		buttonText.set(null, null);
		DailyMessageHelper.loadDailyMessage();
		TestServer.await(() -> buttonText.get(null) != null);
		buttonText.set(null, "取消;"); // a cancel label and an empty second label
		DailyMessageHelper.showStoredDailyMessage(Robolectric.buildActivity(Activity.class).setup().get());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof DailyMessageDialog);
		// Only the cancel label is checked; the empty label after the separator must simply not
		// keep the dialog from showing.
		assertEquals("取消", ((TextView) shown.findViewById(R.id.cancal_btn)).getText().toString());
	}
}
