/*
 * Drives the real app start under Robolectric with a paused main looper. startApp builds the
 * manifest's launcher activity and advances app time in 100 ms slices. follow keeps a stack of
 * activity controllers in step with the activities the app starts and finishes, and records the
 * order of top activities. The tests check that order, and the first one also writes the final
 * screen's texts and a drawing of it under target/start. startApp itself handles the guide and the
 * page that waits for Back, so the tests only see where the app settles.
 */
package com.free.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.ui.activity.UserGuideLoginActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.stubserver.StubServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start: runs the launcher activity from the manifest as Android would, follows the activities
 * it starts (and their results) for some seconds of app time, then leaves the visible texts in
 * target/start/screen.txt and a picture of the screen in target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the launcher's test sees the first run
public class AppStartTest {

	/**
	 * Controllers of the activities still open, newest on top. It is cleared at each startApp, so
	 * every run begins from the launcher alone.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	@Test
	public void launcherShowsHomeAfterSplash() throws Exception {
		List<String> seen = startApp();
		Activity top = stack.peek().get();
		List<String> texts = new ArrayList<>();
		collectTexts(top.getWindow().getDecorView(), texts);
		write(top, seen, texts);
		// The recorded path is the failure message, so a wrong landing shows how the app got
		// there.
		assertTrue(seen.toString(), top.getClass().getSimpleName().equals("MainActivity"));
		assertTrue(seen.toString(), seen.contains("Splash2Activity") && seen.contains("WhatNewActivity2"));
	}

	/** "随便看看" on the guide leads home once; a user signed in is not sent to the guide on the next start. */
	@Test
	public void nextStartsLeaveTheGuideForHomeAndSkipItWhenSignedIn() throws Exception {
		// Spends the first run here so that the start below is a repeat start.
		startApp(); // the what's-new page on a first run
		UserManager.getInstance().logout(); // no login left by earlier tests
		BookDataManager.getInstance().clearLogin();
		List<String> seen = startApp();
		// The launcher opens, hands over to the splash, the splash sends a signed-out user to the
		// guide, and the guide's button leads home.
		assertEquals("[MainActivity, Splash2Activity, UserGuideLoginActivity, MainActivity]", seen.toString());
		// createUser returns a session token; setting it directly stands in for a finished login.
		String token = TestServer.start().createUser("start24", "pw1234", "13800000241");
		try {
			UserManager.getInstance().setToken(token); // the session as the login screen keeps it
			seen = startApp();
			assertEquals("[MainActivity, Splash2Activity, MainActivity]", seen.toString());
		} finally {
			// Runs even when an assertion fails, so no session is left behind and the stub server
			// is stopped.
			UserManager.getInstance().logout();
			StubServer.stop();
		}
	}

	/** Runs the launcher activity for some seconds of app time, acting on the pages as a user would. */
	private List<String> startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		stack.clear();
		start(launch);
		List<String> seen = new ArrayList<>();
		// 150 steps of 100 ms give 15 s of app time. With a paused looper, only these idle calls
		// advance the clock and run posted work.
		for (int i = 1; i <= 150; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			follow(seen);
			Activity top = stack.peek().get();
			// The guide login is left with "随便看看"; a page that waits for the user (the
			// what's-new page on the first run) is left with Back.
			if (top instanceof UserGuideLoginActivity) {
				top.findViewById(com.base.R.id.btn_enter).performClick();
			} else if (i % 50 == 0 && !top.getClass().getSimpleName().equals("MainActivity")) {
				top.onBackPressed();
			}
		}
		return seen;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws ClassNotFoundException {
		// Fails the test if the started activity is not declared in the manifest, as a real start
		// would fail.
		assertNotNull("not declared: " + intent, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so it is visible before the
		// next step.
		stack.push(Robolectric.buildActivity(cls, intent).setup());
	}

	private void follow(List<String> seen) throws ClassNotFoundException {
		ActivityController<? extends Activity> top = stack.peek();
		ShadowActivity shadow = shadowOf(top.get());
		// A name is added only when it differs from the last one. A page that stays on top for
		// many steps is listed once, but a return to an earlier page is listed again.
		if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(top.get().getClass().getSimpleName())) {
			seen.add(top.get().getClass().getSimpleName());
		}
		// getNextStartedActivity consumes the intent, so each start is followed once. Intents
		// without a component, such as a chooser, are not followed.
		Intent next = shadow.getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			start(next);
			return;
		}
		// The bottom activity is never popped, so stack.peek in the callers always finds a
		// controller.
		if (top.get().isFinishing() && stack.size() > 1) {
			stack.pop();
			top.pause().stop().destroy();
			ActivityController<? extends Activity> below = stack.peek();
			// The finished activity's result reaches the one below, with the finished activity's
			// intent as the request. The lower activity is then resumed, matching the
			// result-before-resume order of a real return.
			shadowOf(below.get()).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			below.resume();
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void write(Activity top, List<String> seen, List<String> texts) throws IOException {
		File dir = new File("target/start");
		dir.mkdirs();
		StringBuilder sb = new StringBuilder("activities: ").append(seen).append('\n');
		for (String t : texts) {
			sb.append(t).append('\n');
		}
		try (FileWriter w = new FileWriter(new File(dir, "screen.txt"))) {
			w.write(sb.toString());
		}
		System.out.print(sb);
		View decor = top.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, so a decor view that was never laid out still
		// yields a 1×1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
