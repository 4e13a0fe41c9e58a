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
		System.setProperty(ServerSetting.PROPERTY, StubServer.get().baseUrl());
		ServerSetting.apply();
		return StubServer.get();
	}

	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no reply within 15 s");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
