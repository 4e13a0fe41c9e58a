package com.free.hot.novel.newversion.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.free.hot.TestServer;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.novel.newversion.api.UrlConstants;
import com.free.hot.stubserver.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	@After
	public void stopServer() {
		StubServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		ServerSetting.apply();
	}

	private static List<String> fetch(String url) throws Exception {
		final List<String> events = new ArrayList<String>();
		ApiClient.request(url, new ResponseCallback<JSONObject>() {
			@Override
			public void onStart() {
				events.add("start");
			}

			@Override
			public JSONObject parse(String body) {
				try {
					return new JSONObject(body);
				} catch (JSONException e) {
					throw new IllegalStateException(body, e);
				}
			}

			@Override
			public void onSuccess(JSONObject reply) {
				events.add("st=" + reply.optInt("st") + " " + reply.optJSONArray("dt"));
			}

			@Override
			public void onFailure(int code, String message) {
				events.add("failure " + code);
			}

			@Override
			public void onFinish() {
				events.add("finish");
			}
		});
		TestServer.await(() -> events.contains("finish"));
		return events;
	}

	@Test
	public void requestReachesTheServerAndItsReplyTheCallback() throws Exception {
		TestServer.start();
		List<String> events = fetch(UrlConstants.serverUrl + "/b/bs/GetBookTypes");
		assertEquals("start", events.get(0));
		assertTrue(events.get(1), events.get(1).startsWith("st=1 ") && events.get(1).contains("玄幻"));
	}

	@Test
	public void unreachableServerReachesTheFailureCallback() throws Exception {
		System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
		ServerSetting.apply();
		List<String> events = fetch(UrlConstants.serverUrl + "/b/bs/GetBookTypes");
		assertEquals("failure -1", events.get(1));
		assertEquals("finish", events.get(2));
	}
}
