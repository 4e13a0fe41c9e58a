/*
 * Sends a blocking HTTP GET and reports the outcome through a ResponseListener on the calling
 * thread before returning, so callers must run it off the UI thread. A 200 response delivers the
 * body, and a 301 or 302 delivers the Location header value. Any other status, or any exception,
 * goes to onError. Redirects are not followed automatically, which is how the redirect target
 * reaches the listener.
 */
package com.brivirix.wa5.sdk.common.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivirix.wa5.sdk.common.log.Logger;
import com.brivirix.wa5.sdk.common.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpClient2 {

	private Logger logger = LoggerFactory.getLogger(HttpClient2.class
			.getSimpleName());

	private Handler handler;

	private static HttpClient2 instance = null;

	private static int timeoutMs = 5000;

	private HttpClient2() {
		if (Looper.myLooper() != null) {
			handler = new Handler(Looper.myLooper());
		}
	}

	public static HttpClient2 getInstance() {
		synchronized (HttpClient2.class) {
			if (instance == null) {
				instance = new HttpClient2();
			}
		}

		return instance;
	}

	/**
	 * Walks the header fields by index until getHeaderField returns null. Index 0 usually holds
	 * the status line with a null key, and a repeated key keeps only its last value because
	 * LinkedHashMap.put overwrites it.
	 */
	private static Map<String, String> readHeaders(HttpURLConnection connection) {
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		int i = 0;
		while (true) {
			String value = connection.getHeaderField(i);
			if (value == null) {
				return headers;
			}
			String key = connection.getHeaderFieldKey(i);
			headers.put(key, value);
			i++;
		}
	}

	public static void get(String url,
			ResponseListener responseListener) {
		getWithHeaders(url, null, responseListener);
	}

	public static void getWithHeaders(String url, Map headers,
			ResponseListener responseListener) {
		// Called only so that the singleton exists; the static request path never uses the
		// instance.
		getInstance();
		try {
			URL requestUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) requestUrl
					.openConnection();
			connection.setRequestMethod("GET");

			connection.setDoOutput(false);
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type",
					"application/x-javascript; charset=UTF-8");
			// extra request headers; empty values are skipped
			if (headers != null) {
				Set<?> keys = headers.keySet();
				for (Object key : keys) {
					String value = (String) headers.get(key);
					if (!TextUtils.isEmpty(value)) {
						connection.setRequestProperty(
								(String) key, value);
					}
				}
			}

			try {
				connection.getResponseCode();
			} catch (Exception e) {
			}
			// connect timeout
			connection.setConnectTimeout(timeoutMs);
			if (200 == connection.getResponseCode()) {
				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream));
				StringBuilder builder = new StringBuilder();

				// Lines are appended without their line breaks, so a multi-line body arrives as
				// one joined string. The reader decodes with the platform default charset.
				for (String line = reader.readLine();; line = reader.readLine()) {
					if (line == null) {
						responseListener.onSuccess(builder.toString());
						return;
					}
					builder.append(line);
				}

			}
			// i | j is non-zero exactly when the status is 301 or 302.
			int i = 301 == connection.getResponseCode() ? 1 : 0;
			int j = 302 == connection.getResponseCode() ? 1 : 0;
			if ((i | j) != 0) {						// 如果重定向
				Map responseHeaders = new HashMap();
				responseHeaders = readHeaders(connection);
				Iterator iterator = responseHeaders.entrySet().iterator();
				String location = "";
				while (true) {
					if (!iterator.hasNext()) {
						responseListener.onSuccess(location);
						return;
					}
					Entry entry = (Entry) iterator.next();
					// The key match is exact and case-sensitive; if there is no "Location" entry,
					// onSuccess receives an empty string.
					if ("Location".equals(entry.getKey())) {
						location = (String) responseHeaders.get("Location");
					}
				}
			}
			responseListener.onError(new Exception("HTTP response code "
					+ connection.getResponseCode()));

		} catch (Exception e) {
			responseListener.onError(e);
		}

	}

}
