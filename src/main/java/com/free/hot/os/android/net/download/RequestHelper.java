/*
 * Builds the pieces of legacy API requests: buildUrl turns a parameter map into a query string,
 * openConnection applies headers, timeouts and an optional form body, and the read methods unwrap
 * gzip replies so callers always get plain bytes. encodeUrl and normalizeUrl clean addresses, the
 * latter pulling a download address out of a reply. No state is kept; every method is static.
 */
package com.free.hot.os.android.net.download;

import com.free.hot.os.android.net.account.ApiUrls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connections and addresses for the legacy API (NBSApiExecuter). Parameters go into the query
 * string, headers become request headers, and a given body is sent as a form POST. Replies sent
 * gzip-compressed are unpacked when read.
 */
public class RequestHelper {

	private static final int TIMEOUT = 30000;

	/**
	 * True for addresses of the app's own API.
	 */
	public static boolean isSpecialUrl(String url) {
		if (url == null) {
			return false;
		}
		// Prefix match only, so any path under one of these bases counts.
		return url.startsWith(ApiUrls.BASE_URL) || url.startsWith(ApiUrls.BACKUP_URL) || url.startsWith(ApiUrls.ALT_URL)
				|| url.startsWith(ApiUrls.primaryApiUrl) || url.startsWith(ApiUrls.secondaryApiUrl);
	}

	/**
	 * Opens a connection to the API. No encryption scheme for the request is known here, so the
	 * encrypted flag is not applied; https addresses use the platform's default TLS context.
	 */
	public static HttpURLConnection openSecureConnection(boolean encrypted, String url, HashMap<String, String> headers,
			HashMap<String, String> params, String body) throws IOException {
		HttpURLConnection connection = openConnection(encrypted, url, headers, params, body);
		if (connection instanceof HttpsURLConnection) {
			try {
				((HttpsURLConnection) connection).setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connection;
	}

	/**
	 * Opens a GET connection to url with params in the query string, or a form POST when body is
	 * given. Redirects are not followed, the caller handles them.
	 */
	public static HttpURLConnection openConnection(boolean encrypted, String url, HashMap<String, String> headers,
			HashMap<String, String> params, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl(url, params)).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setInstanceFollowRedirects(false);
		connection.setUseCaches(false);
		// Because gzip is asked for explicitly, the platform does not unpack the reply itself;
		// read it through readConnectionStream.
		connection.setRequestProperty("Accept-Encoding", "gzip");
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		}
		// Writing the body opens the connection, so headers and method must all be set before
		// getOutputStream; nothing on the connection can be changed after this.
		if (body != null) {
			byte[] bytes = body.getBytes("UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} else {
			connection.setRequestMethod("GET");
		}
		return connection;
	}

	public static InputStream readConnectionStream(HttpURLConnection connection) throws IOException {
		InputStream input = connection.getInputStream();
		String encoding = connection.getContentEncoding();
		// Matched as a substring ignoring case, so a value such as "x-gzip" also counts.
		if (encoding != null && encoding.toLowerCase().contains("gzip")) {
			input = new GZIPInputStream(input);
		}
		return input;
	}

	public static InputStream readEntityStream(HttpEntity entity) throws IOException {
		if (entity == null) {
			throw new IOException("no entity");
		}
		InputStream input = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (encoding != null && encoding.getValue() != null && encoding.getValue().toLowerCase().contains("gzip")) {
			input = new GZIPInputStream(input);
		}
		return input;
	}

	/**
	 * Percent-encodes the characters that may not stand in an address (spaces, non-ASCII and
	 * the like); reserved characters and existing %xx escapes are kept.
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				// Printable ASCII other than the listed characters passes through; '%' is among
				// those kept, which is what leaves existing escapes alone.
				if (c > 0x20 && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^' && c != '`'
						&& c != '{' && c != '|' && c != '}') {
					sb.append(c);
				} else if (c == ' ') {
					sb.append("%20");
				} else {
					int end = i + 1;
					// A high surrogate and its partner are encoded together, so a character
					// outside the basic plane becomes one four-byte UTF-8 sequence instead of two
					// broken halves. Example: 'é' gives "%C3%A9".
					if (Character.isHighSurrogate(c) && end < url.length()) {
						end++;
					}
					sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
					// end - 1 because the loop's i++ then lands on the first unread character.
					i = end - 1;
				}
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return sb.toString();
	}

	/**
	 * url followed by the parameters as a query string; values are URL-encoded, null values
	 * skipped.
	 */
	public static String buildUrl(String url, HashMap<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				// HashMap keeps no fixed order, so the parameter order in the query can vary
				// between calls. URLEncoder writes a space as '+'.
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * The download address out of a reply: plain text, a quoted string, or the envelope
	 * {"dt":[{"fn": address}]} the download replies use. Null when there is none.
	 */
	public static String normalizeUrl(String reply) {
		if (reply == null) {
			return null;
		}
		String url = reply.trim();
		if (url.startsWith("{")) {
			try {
				JSONArray dt = new JSONObject(url).optJSONArray("dt");
				JSONObject first = dt != null && dt.length() > 0 ? dt.optJSONObject(0) : null;
				// A reply without a first entry, or one without fn, yields null.
				url = first != null ? first.optString("fn", null) : null;
			} catch (Exception e) {
				url = null;
			}
			if (url == null) {
				return null;
			}
			url = url.trim();
		}
		if (url.length() >= 2 && url.startsWith("\"") && url.endsWith("\"")) {
			url = url.substring(1, url.length() - 1);
		}
		url = url.replace("\\/", "/");
		// A blank reply, or one that was only a pair of quotes, gives null.
		return url.length() == 0 ? null : url;
	}
}
