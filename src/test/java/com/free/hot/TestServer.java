/*
 * Test helpers that start and stop the stub server and point the app's base URLs at it and back.
 * They also sign in through the legacy account API, reset a static tap guard, and wait for
 * asynchronous replies. Tests call start before any request and stop afterwards.
 */
package com.free.hot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.stubserver.StubServer;

import java.util.concurrent.Callable;

/**
 * Starts the replacement server on loopback, points the app's base URLs at it, and waits for
 * replies that the app delivers on the main looper.
 */
public final class TestServer {

	private TestServer() {
	}

	public static StubServer start() throws Exception {
		StubServer.start(0);
		// The property must be set before apply, which reads it to rebuild the base URLs.
		System.setProperty(ServerSetting.PROPERTY, StubServer.get().baseUrl());
		ServerSetting.apply();
		return StubServer.get();
	}

	/** Stops the server and points the app's base URLs back at their setting's default. */
	public static void stop() {
		StubServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		ServerSetting.apply();
	}

	/** Signs the user in through the legacy account API, as its login screen does, and awaits the answer. */
	public static void signInLegacy(android.content.Context context, String user, String password) throws Exception {
		final java.util.concurrent.atomic.AtomicReference<Object> login = new java.util.concurrent.atomic.AtomicReference<>();
		// Only onFinished records an outcome, and any call of it counts as signed in; the await
		// below waits for that call.
		com.free.hot.os.android.model.KJApplicationInfo.nbsApi.loginByPassword(context, user, password,
				new com.free.hot.os.android.net.account.ResultCallback() {
					public void onFinished(Object r) { login.set("signed in"); }
				}, null);
		await(() -> login.get() != null);
	}

	/**
	 * Forgets the last tap JsBridge.isBusy() saw: its time is the test's clock, which restarts with
	 * each test, so a tap left from an earlier test would make later ones look too quick.
	 */
	public static void clearTapGuard() throws Exception {
		java.lang.reflect.Field last = com.free.hot.os.android.net.download.JsBridge.class.getDeclaredField("lastActionTime");
		last.setAccessible(true);
		// The field is static, which is why null is passed as the target.
		last.setLong(null, 0);
	}

	public static void await(Callable<Boolean> done) throws Exception {
		// The 15 s limit is wall-clock time, not app time, because the server replies on other
		// threads.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no reply within 15 s");
			}
			// The sleep gives those threads time to reply. Idling the main looper then runs the
			// callbacks they posted, which is where done's condition becomes true.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
