package com.zalratec.app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.free.hot.TestServer;
import com.free.hot.stubserver.StubServer;
import com.zh.base.callback.ResultCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OnlineChapterTest {

	@After
	public void stopServer() {
		StubServer.stop();
	}

	private static BookChapterSource request(long bookId, int oid) throws Exception {
		final AtomicReference<BookChapterSource> result = new AtomicReference<BookChapterSource>();
		PermissionRequester.requestChapterPermission(bookId, oid, false, null, new ResultCallback<BookChapterSource>() {
			@Override
			public void onSuccess(BookChapterSource source) {
				result.set(source);
			}

			@Override
			public void onFailure(String message) {
				throw new AssertionError(message);
			}
		});
		TestServer.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void freeChaptersReadAndPaidChapterStaysLocked() throws Exception {
		TestServer.start();
		BookChapterSource first = request(10001L, 1);
		assertTrue(first.valid);
		assertTrue(new String(Files.readAllBytes(new File(first.filePath).toPath()), StandardCharsets.UTF_8)
				.startsWith("第一章"));
		assertTrue(request(10001L, 2).valid);

		BookChapterSource paid = request(10001L, 3);
		assertFalse(paid.valid);
		assertEquals(10, paid.price);
		assertEquals("", new String(Files.readAllBytes(new File(paid.filePath).toPath()), StandardCharsets.UTF_8).trim());
	}
}
