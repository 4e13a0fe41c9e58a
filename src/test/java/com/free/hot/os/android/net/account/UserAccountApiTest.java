package com.free.hot.os.android.net.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.free.hot.TestServer;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAccountApiTest {

	@After
	public void stopServer() {
		TestServer.stop();
	}

	/** Collects what reaches a ResultListener: the result, or "failed". */
	private static ResultListener collect(final List<Object> out) {
		return new ResultListener() {
			public void OnParse(Object data) {
			}

			public void onFinished(Object result) {
				out.add(result == null ? "null" : result);
			}

			public void onFailed(NBSError error) {
				out.add("failed " + error.errCode);
			}

			public void onCancel(int reason) {
				out.add("cancel");
			}

			public void onBinaryStream(Object stream) {
			}
		};
	}

	@Test
	public void loginThenBookDetailComeBackFromTheServer() throws Exception {
		TestServer.start().createUser("reader1", "pw1234", "13800000001");
		final List<Object> login = new ArrayList<Object>();
		KJApplicationInfo.nbsApi.loginByPassword(RuntimeEnvironment.getApplication(), "reader1", "pw1234", collect(login), null);
		TestServer.await(() -> !login.isEmpty());
		assertTrue(String.valueOf(login.get(0)), KJApplicationInfo.nbsApi.isLogin());

		final List<Object> detail = new ArrayList<Object>();
		KJApplicationInfo.nbsApi.fetchBookDetail(RuntimeEnvironment.getApplication(), "10002", collect(detail), null);
		TestServer.await(() -> !detail.isEmpty());
		assertEquals("云上剑歌", ((NBSBookInfo) detail.get(0)).name);
	}

	/** A request started on a worker thread, as the reader's shelf sync starts one, still reaches its listener. */
	@Test
	public void loginStartedOnAWorkerThreadReachesItsListener() throws Exception {
		TestServer.start().createUser("reader1", "pw1234", "13800000001");
		final List<Object> login = new ArrayList<Object>();
		Thread worker = new Thread(() -> KJApplicationInfo.nbsApi.loginByPassword(RuntimeEnvironment.getApplication(), "reader1", "pw1234", collect(login), null));
		worker.start();
		worker.join();
		TestServer.await(() -> !login.isEmpty());
		assertTrue(String.valueOf(login.get(0)), KJApplicationInfo.nbsApi.isLogin());
	}

	@Test
	public void unreachableServerReachesOnFailed() throws Exception {
		System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
		ServerSetting.apply();
		final List<Object> login = new ArrayList<Object>();
		KJApplicationInfo.nbsApi.loginByPassword(RuntimeEnvironment.getApplication(), "reader1", "pw1234", collect(login), null);
		TestServer.await(() -> !login.isEmpty());
		assertTrue(String.valueOf(login.get(0)), String.valueOf(login.get(0)).startsWith("failed"));
	}
}
