/*
 * Sends requests to the app's HTTP API, either on a new worker thread with the result posted back
 * through a Handler, or on the calling thread. Each entry point picks one of two transports:
 * doRequest, built on HttpURLConnection via RequestHelper, or executeGet, an Apache HttpClient GET
 * used below KitKat when a proxy is detected and an AppSettings flag is on. Both transports turn
 * the response or the error into an ApiResult marked failure, cancelled, or success with a text or
 * binary kind, and report error categories to ReadingService. deliverResult then maps that
 * ApiResult onto the ResultListener. resultListener, progressCallback and finished are shared
 * instance fields, so a later executeAsync on the same executor replaces the listener and callback
 * stored by an earlier one.
 */
package com.free.hot.os.android.net.account;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.download.RequestHelper;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 网络接口请求执行器
 *
 */
public class NBSApiExecuter {

	/**
	 * Optional hooks for timeout, cancel and finish: set only by executeAsync, read by the timeout
	 * runnable, by doRequest's shouldCancel check and by deliverResult.
	 */
	private ApiErrorHandler progressCallback;
	private Context context;
	/**
	 * Carries both the delayed timeout runnable and the result message, so both run on the same
	 * Looper thread and see finished in order.
	 */
	private Handler handler;
	private ResultListener resultListener;
	/**
	 * Cleared when an async request starts and set at the top of deliverResult; the timeout
	 * runnable calls onTimeout only while it is still false.
	 */
	private boolean finished = false;

	/**
	 * Passes retryEnable false, so this constructor always creates a Handler and the async methods
	 * can be used.
	 */
	public NBSApiExecuter(Context context) {
		this(context, false);
	}

	/**
	 * @param context Context
	 * @param retryEnable 为true时不创建Handler
	 */
	public NBSApiExecuter(Context context, boolean retryEnable) {
		this.context = context;
		if (!retryEnable) {
			// A worker thread has no Looper that runs its messages, so its executor hands results
			// to the main thread's Looper.
			Looper looper = Looper.myLooper();
			if (looper == null) {
				looper = Looper.getMainLooper();
			}
			// Results and the timeout check run on the Looper of the thread that built this
			// executor, or on the main one; with retryEnable true no Handler exists, so only the
			// synchronous methods can be used.
			handler = new Handler(looper) {
				@Override
				public void handleMessage(android.os.Message msg) {
					deliverResult(msg);
				}
			};
		}
	}

	public boolean requestAsync(String url, HashMap<String, String> params, HashMap<String, String> headers, ResultListener listener) {
		// No progress callback, so there is no timeout hook and no cancel check for this request.
		return requestAsyncWithCallback(url, params, headers, listener, null);
	}

	public boolean requestAsyncWithCallback(String url, HashMap<String, String> params, HashMap<String, String> headers, ResultListener listener,
									 ApiErrorHandler progressCallback) {
		// A null url returns false and starts nothing; otherwise a relative path such as
		// "user/info" becomes BASE_URL + "user/info/".
		if (url != null) {
			url = ApiUrls.BASE_URL + url + "/";
			return dispatchAsync(url, params, headers, listener, progressCallback);
		} else {
			return false;
		}
	}

	public boolean dispatchAsync(String url, HashMap<String, String> params, HashMap<String, String> headers, ResultListener listener,
								 ApiErrorHandler progressCallback) {
		// Takes a complete url, unlike requestAsyncWithCallback, and passes a null encoding.
		return executeAsync(url, params, headers, listener, progressCallback, null);
	}

	/**
	 * 异步请求
	 * @param url 请求地址
	 */
	public boolean executeAsync(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, ResultListener listener,
								ApiErrorHandler progressCallback,final String encoding) {
		boolean ret = false;
		// Returns false and does nothing when url or listener is null; past this check it returns
		// true even if starting the thread threw and was only printed.
		if (url != null && listener != null) {
			resultListener = listener;
			this.progressCallback = progressCallback;
			// 默认默认timeout设置为0
			int timeout = 0;
			// A callback supplies the delay in milliseconds; without one the delay stays 0, and
			// the runnable then finds progressCallback null and does nothing.
			if (progressCallback != null) {
				timeout = this.progressCallback.getTimeout();
			}
			// Reset before the timer is posted, so a finished flag left over from an earlier
			// request cannot suppress this request's timeout.
			finished = false;
			// If the result message is handled first, finished is already true when this runs and
			// onTimeout is skipped; the request itself keeps running either way.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 假如请求超时（在timeout毫秒内请求无结果），同时progressCallback非空，则调用progressCallback.onTimeout()方法
					if (!finished && NBSApiExecuter.this.progressCallback != null) {
						NBSApiExecuter.this.progressCallback.onTimeout();
					}

				}
			}, timeout);
			try {
				new Thread() {
					@Override
					public void run() {
						// 执行请求
						ApiResult result = requestWithFallback(url, headers, params, encoding);
						// what is 1 and obj is the ApiResult, which may be null when
						// requestWithFallback or doRequest swallowed an error; deliverResult
						// accepts null.
						handler.sendMessage(handler.obtainMessage(1, result));
					}
				}.start();// 开启请求线程
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * 同步请求
	 * @param url 请求地址
	 */
	public ApiResult fetchSync(String url, HashMap<String, String> params, HashMap<String, String> headers) {
		// Same BASE_URL wrapping as the async path but with no null check; runs on the caller's
		// thread and returns the ApiResult without any listener.
		url = ApiUrls.BASE_URL + url + "/";
		return fetchRaw(url, params, headers);
	}

	/**
	 * 同步请求并处理返回数据
	 */
	public void fetchAndDeliver(String url, HashMap<String, String> params, HashMap<String, String> headers, ResultListener listener) {
		// Nothing happens when url or listener is null.
		if (url != null && listener != null) {
			resultListener = listener;
			url = ApiUrls.BASE_URL + url + "/";
			// Runs on the caller's thread and builds the same what=1 message the worker thread
			// sends, so listener dispatch stays in deliverResult. progressCallback is not set
			// here, so whatever an earlier executeAsync stored is still used.
			ApiResult result = requestWithFallback(url, headers, params, null);// 同步请求
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			deliverResult(msg);
		}
	}


	/**
	 * 执行请求
	 * @param url 请求地址
	 */
	private final ApiResult doRequest(String url, HashMap<String, String> headers, HashMap<String, String> params, String encoding,
									  boolean encrpted, boolean isSpecialAPI, boolean isHtmlString) {
		// Steps run in order: network check (-100 failure), cancel check (cancelled result), open
		// connection, then routing by status code. SocketTimeoutException and
		// ClientProtocolException are only reported and leave result null, so callers can get null
		// back.
		InputStream input = null;
		HttpURLConnection connection = null;
		String requestUrl = "";
		ApiResult result = null;
		try {
			//检测网络是否可用
			if (NetworkChecker.isNetworkAvailable(context)) {
				if (progressCallback == null || !progressCallback.shouldCancel()) {
					// Only URLs that RequestHelper marks special use the encrpted and isSpecialAPI
					// flags; every other URL is opened with the plain opener and encrpted false.
					if (RequestHelper.isSpecialUrl(url)) {
						if (isSpecialAPI) {
							connection = RequestHelper.openSecureConnection(encrpted, url, headers, params, encoding);
						} else {
							connection = RequestHelper.openConnection(encrpted, url, headers, params, encoding);
						}
					} else {
						connection = RequestHelper.openConnection(false, url, headers, params, encoding);
					}
					// Reading the response code performs the request, so network errors from here
					// on land in the catch blocks below.
					int responseCode = connection.getResponseCode();
					// requestUrl keeps the URL from before any redirect and is passed only to the
					// error handlers.
					if ((connection.getURL() != null)) {
						requestUrl = connection.getURL().toString();
					}
					// 检查是否重定向
					if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
						String location = getLocationHeader(connection);
						if (!StringUtils.isEmpty(location)) {
							connection = RequestHelper.openConnection(encrpted, location, headers, params, null);
							responseCode = connection.getResponseCode();
						}
					}
					// 根据结构判定是否出错
					if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
						String contentTypeSession = connection.getHeaderField("Content-Type");
						// The match is exact apart from case, so "application/octet-stream;
						// charset=..." is not treated as octet-stream and its body is read.
						if (contentTypeSession == null || !contentTypeSession.equalsIgnoreCase("application/octet-stream")) {
							if (isHtmlString) {
								// 获取返回数据
								input = RequestHelper.readConnectionStream(connection);
								result = readText(input);
							} else {
								input = RequestHelper.readConnectionStream(connection);
								// 读取buffer
								result = readBytes(input, url);
							}
							// 检查结果
							if (isHtmlString) {
								// Runs only for text reads, where getData is a String or null; its
								// outcome never changes result.
								checkJsonResponse(url, (String) result.getData());
							}
						} else {
							// Octet-stream bodies are not read: the result is a binary success
							// with a null body.
							result = ApiResult.binaryResult();
						}
					} else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
						result = handleNon200(isHtmlString, requestUrl, responseCode);
					} else {
						result = handleHttpError(isHtmlString, requestUrl, responseCode);
					}
				} else {
					result = ApiResult.cancelled();
				}
			} else {
				result = ApiResult.failure(new NBSError(-100, R.string.error_100));
			}
		} catch (SocketTimeoutException e) {
			logTimeoutError(isHtmlString, url, e.getMessage());
		} catch (ClientProtocolException e) {
			logClientProtocolError(isHtmlString, url, e.getMessage());
		} catch (IOException e) {
			result = handleIOException(isHtmlString, url, e.getMessage());
		} catch (Exception e) {
			result = handleException(isHtmlString, url, e.getMessage());
		}
		return result;
	}

	/**
	 * Joins lines with no separator, so "a\nb" reads as "ab". If reading throws, text stays null
	 * and the result is still a text success with null data.
	 */
	private ApiResult readText(InputStream input) {
		BufferedReader reader = null;
		String  text=null;
		try {
			InputStream inputStream = new BufferedInputStream(input,2048);
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// Char 65279 is U+FEFF, a byte order mark; one leading mark is dropped so JSON parsing
			// sees '{' first.
			if(sb.length()>0&&sb.charAt(0) == 65279) {
				text = sb.substring(1);
			}else{
				text = sb.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
			if (input != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return ApiResult.success(text);
	}

	/**
	 * 执行get请求
	 * @param url 请求地址
	 */
	public final ApiResult executeGet(String url, HashMap<String, String> params, HashMap<String, String> headers, boolean isHtmlString) {
		// Apache HttpClient path: build the client, append params as a query string, then run the
		// GET. A null response means offline or an exception during execute. If opening the entity
		// stream throws IOException, the error is reported and null is returned.
		InputStream input = null;
		ApiResult returnResult = null;
		// 创建httpclient
		HttpClient httpclient = buildClient(url, headers);
		url = appendQuery(url, params);
		// HttpGet连接对象
		HttpGet httpGet = new HttpGet(url);
		//执行请求
		HttpResponse response = executeRequest(url, httpclient, httpGet, isHtmlString);
		// Aborts the request and releases the client's connections, then reports a generic -105
		// failure.
		if (response == null) {
			if (null != httpGet) {
				httpGet.abort();
			}
			if (null != httpclient) {
				httpclient.getConnectionManager().shutdown();
			}
			ReadingService.reportGenericError();
			returnResult = ApiResult.failure(new NBSError(-105, "网络不可用"));

		} else {
			// 取得返回数据
			try {
				// The read helpers consume and close the stream before the connection manager
				// shuts down below.
				if (isHtmlString) {
					input = RequestHelper.readEntityStream(response.getEntity());
					returnResult = readText(input);

				} else {
					input = RequestHelper.readEntityStream(response.getEntity());
					returnResult = readBytes(input, url);
				}
			} catch (IOException e) {
				handleIOException(isHtmlString, url, e.getMessage());
			}
			if (null != httpclient) {
				if (null != httpGet) {
					httpGet.abort();
				}
				httpclient.getConnectionManager().shutdown();
			}
		}
		return returnResult;
	}

	private String appendQuery(String url, HashMap<String, String> params) {
		// Null values are skipped, but index still counts them: {a=1, b=null} in that order gives
		// "?a=1&". Only values are URL-encoded, and pair order follows HashMap iteration order.
		if (params != null && !params.isEmpty()) {
			int count = params.size();
			int index = 1;
			StringBuffer mapString = new StringBuffer("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					mapString.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
					if (index < count) {
						mapString.append("&");
					}
				}
				index++;
			}
			url = url + mapString.toString();
		}
		return url;
	}

	/**
	 * Returns null both when offline (reporting an NBS or book offline event by kind) and when
	 * execute throws (reported by exception type).
	 */
	private HttpResponse executeRequest(String url, HttpClient httpclient, HttpGet httpGet, boolean htmlString) {
		HttpResponse response = null;
		// 检查网络是否可用
		if (!NetworkChecker.isNetworkAvailable(context)) {
			DebugLog.debug("NBSApiExecuter", "Network unavailable" + url);
			if (htmlString) {
				ReadingService.reportNbsOffline();
			} else {
				ReadingService.reportBookOffline();
			}
		} else {
			{
				try {
					response = httpclient.execute(httpGet);
				} catch (SocketTimeoutException e) {
					logTimeoutError(htmlString, url, e.getMessage());
				} catch (ClientProtocolException e) {
					logClientProtocolError(htmlString, url, e.getMessage());
				} catch (IOException e) {
					handleIOException(htmlString, url, e.getMessage());
				} catch (Exception e) {
					handleException(htmlString, url, e.getMessage());
				}
			}
		}
		return response;
	}

	private HttpClient buildClient(String url, HashMap<String, String> headers) {
		HttpClient httpclient = createHttpClient();
		// These keys are the ones HttpConnectionParams uses, so the 30000 ms values replace the
		// 10000 ms set in createHttpClient.
		httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		httpclient.getParams().setParameter("http.connection.timeout", 30000);
		httpclient.getParams().setParameter("http.socket.timeout", 30000);
		httpclient = applyParams(headers, httpclient);
		return httpclient;
	}

	/**
	 * Each headers entry is stored as a client parameter under its own key; no request header is
	 * added to the HttpGet here.
	 */
	private HttpClient applyParams(HashMap<String, String> headers, HttpClient httpclient) {
		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				httpclient.getParams().setParameter(entry.getKey(), entry.getValue());
			}
		}
		return httpclient;
	}

	/**
	 * https 连接
	 */
	public static HttpClient createHttpClient() {
		// Registers http on port 80 and https on 443 with the library's default SSL socket
		// factory, over a thread-safe connection manager with 10-second connect and read timeouts.
		// If any step throws, a DefaultHttpClient with library defaults is returned instead.
		HttpClient httpClient = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * 执行请求
	 * @param url 请求地址
	 */
	private final ApiResult requestWithFallback(String url, HashMap<String, String> headers, HashMap<String, String> params, String encoding) {
		// Flags default to true but are replaced from AppSettings. Below KitKat, with a proxy
		// detected and useSecureRequests on, the HttpClient GET is used, which ignores encoding;
		// otherwise doRequest runs. Both read text, and any exception is printed and gives null.
		boolean encrpted = true, isSpecialAPI = true;
		ApiResult result = null;
		try {
			encrpted = AppSettings.getInstance().encryptRequests;
			isSpecialAPI = AppSettings.getInstance().useSecureRequests;
			// 请求
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT && KJApplicationInfo.detectIfProxyExist(context)
					&& isSpecialAPI) {
				result = executeGet(url, params, headers, true);
			} else {
				result = doRequest(url, headers, params, encoding, encrpted, isSpecialAPI, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reports by kind, then calls reportNbsProtocolError in every case; returns nothing, so the
	 * caller's result stays null.
	 */
	private void logClientProtocolError(boolean htmlString, String url, String message) {
		String log = htmlString ? ("nbsGetHttpResponse ClientProtocolException" + message) : ("bookGetHttpResponse ClientProtocolException" + message);
		if (htmlString) {
			ReadingService.reportNbsProtocolError();
		} else {
			ReadingService.reportBookProtocolError();
		}
		ReadingService.reportNbsProtocolError();
	}

	/**
	 * Same reporting pattern as logClientProtocolError, using the timeout counters.
	 */
	private void logTimeoutError(boolean htmlString, String url, String message) {
		String log = htmlString ? ("nbsGetHttpResponse SocketTimeoutException" + message) : ("bookGetHttpResponse SocketTimeoutException" + message);
		if (htmlString) {
			ReadingService.reportNbsTimeout();
		} else {
			ReadingService.reportBookTimeout();
		}
		ReadingService.reportNbsTimeout();
	}

	/**
	 * Every IOException becomes the same -103 failure, whatever its message.
	 */
	private ApiResult handleIOException(boolean htmlString, String url, String message) {
		//IO异常
		String log = htmlString ? ("nbsGetHttpResponse IOException" + message) : ("bookGetHttpResponse IOException" + message);
		DebugLog.debug("NBSApiExecuter", log);
		if (htmlString) {
			ReadingService.reportNbsProtocolError();
		} else {
			ReadingService.reportBookProtocolError();
		}
		ReadingService.reportNbsProtocolError();
		return ApiResult.failure(new NBSError(-103, "读取数据"));

	}

	/**
	 * Logs the body and, for URLs containing one of the three ApiUrls hosts, parses it and reads
	 * "rs". A parse error or a missing key is caught and printed, so this never fails the request.
	 */
	private void checkJsonResponse(String url, String result) {
		try {
			DebugLog.debug("NBSApiExecuter", result);
			if (url.contains(ApiUrls.BASE_URL) || url.contains(ApiUrls.BACKUP_URL) || url.contains(ApiUrls.ALT_URL)) {
				JSONObject jsonObject = new JSONObject(result);
				int rs = jsonObject.getInt("rs");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only for status 400; reports a status error by kind and returns a -104 failure.
	 */
	private ApiResult handleNon200(boolean htmlString, String requestUrl, int responseCode) {
		String log = htmlString ? ("NBS接口返回code非200=" + responseCode) : ("BOOk接口返回code非200" + responseCode);
		DebugLog.debug("NBSApiExecuter", log);
		if (htmlString) {
			ReadingService.reportNbsStatusError();
		} else {
			ReadingService.reportBookStatusError();
		}
		return ApiResult.failure(new NBSError(-104, "包含特殊字符"));
	}

	/**
	 * Used for every status of 400 or above except 400; returns a -103 failure.
	 */
	private ApiResult handleHttpError(boolean htmlString, String requestUrl, int responseCode) {
		String log = htmlString ? ("NBS接口返回code非200=" + responseCode) : ("BOOk接口返回code非200" + responseCode);
		DebugLog.debug("NBSApiExecuter", log);
		if (htmlString) {
			ReadingService.reportNbsStatusError();
		} else {
			ReadingService.reportBookStatusError();
		}
		return ApiResult.failure(new NBSError(-103, "请求错误"));
	}

	/**
	 * Catch-all for doRequest and executeRequest; reports like handleIOException and also returns
	 * a -103 failure.
	 */
	private ApiResult handleException(boolean htmlString, String url, String message) {
		//其他异常
		String log = htmlString ? ("nbsGetHttpResponse Exception" + message) : ("bookGetHttpResponse Exception" + message);
		DebugLog.debug("NBSApiExecuter", log);
		if (htmlString) {
			ReadingService.reportNbsProtocolError();
		} else {
			ReadingService.reportBookProtocolError();
		}
		ReadingService.reportNbsProtocolError();
		return ApiResult.failure(new NBSError(-103, "读取数据"));
	}

	/**
	 * 检测返回数据是否异常，异常时返回true
	 */
	private boolean validateBody(byte[] body, String url) {
		// True means the body is rejected. It returns false only when ListUtil.isEmpty reports
		// false and the body has at least 10 bytes.
		boolean flag = true;
		if (!ListUtil.isEmpty(body)) {
			// For example, a 9-byte body is reported and rejected, while a 10-byte body passes.
			if (body.length < 10) {
				String log = "接口返回数据异常" + body.toString();
				ReadingService.reportGenericError();
			} else {
				flag = false;
			}
		} else {
			ReadingService.reportGenericError();
		}
		return flag;
	}

	/**
	 * Looks up the key "Location" with that exact case and returns its first value, or null when
	 * the map or the key is absent.
	 */
	private String getLocationHeader(HttpURLConnection connection) {
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		String location = null;
		if (headerFields != null) {
			List<String> locationList = headerFields.get("Location");
			if (headerFields.get("Location") != null) {
				location = locationList.get(0);
			}
		}
		return location;
	}

	public final ApiResult fetchEncoded(String url, HashMap<String, String> params, HashMap<String, String> headers) {
		// Byte download path: the same switch as requestWithFallback, but the body is read as
		// bytes and encoding is null. Inside the first branch isSpecialAPI is already true.
		// encodeFileUrl can throw on URLs without "file/" or "?", which the catch turns into a
		// null return.
		boolean encrpted = true, isSpecialAPI = true;
		ApiResult result = null;
		try {
			encrpted = AppSettings.getInstance().encryptRequests;
			isSpecialAPI = AppSettings.getInstance().useSecureRequests;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && KJApplicationInfo.detectIfProxyExist(context) && isSpecialAPI) {
				url = encodeFileUrl(url);
				if (isSpecialAPI) {
					url = RequestHelper.encodeUrl(url);
				}
				result = executeGet(url, params, headers, false);
			} else {
				url = encodeFileUrl(url);
				if (isSpecialAPI) {
					url = RequestHelper.encodeUrl(url);
				}

				result = doRequest(url, headers, params, null, encrpted, isSpecialAPI, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks. If validateBody rejects the bytes, the
	 * result is a -104 failure; otherwise it is a binary success whose body holds the byte array.
	 * The input stream is closed in finally in both cases.
	 */
	private ApiResult readBytes(InputStream input, String url) {
		ByteArrayOutputStream baos = null;
		ApiResult result = null;
		try {
			InputStream inputStream = new BufferedInputStream(input,2048);
			byte[] b = new byte[1024];
			baos = new ByteArrayOutputStream();
			int size = -1;
			// read returns -1 only at end of stream; with a non-empty buffer it blocks until at
			// least one byte arrives, so a 0 return does not occur.
			while ((size = inputStream.read(b)) > -1) {
				baos.write(b, 0, size);
			}
			byte[] bodyBytes = baos.toByteArray();
			// true means rejected; an extra generic-error report is added here on top of the one
			// inside validateBody.
			if (validateBody(bodyBytes, url)) {
				result = ApiResult.failure(new NBSError(-104, "接口返回数据为空"));
				ReadingService.reportGenericError();
			} else {
				result = ApiResult.binaryResult();
				result.body = bodyBytes;
			}
		} catch (IOException e) {
			result = handleIOException(false, url, "读取数据:" + e.getMessage());
			ReadingService.reportBookProtocolError();
		} catch (Exception e) {
			result = handleException(false, url, "读取发生:" + e.getMessage());
			ReadingService.reportBookProtocolError();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	protected void deliverResult(Message msg) {
		// Set first so a still-pending timeout runnable sees the request as done and skips
		// onTimeout.
		finished = true;
		if (progressCallback != null) {
			progressCallback.onFinish();
		}
		// msg.what is not checked, and a null result stops after onFinish. Failure goes to
		// onFailed(error), cancelled to onCancel(0), a binary success to onBinaryStream(null)
		// without the body, and a text success to OnParse(data).
		if (resultListener != null) {
			ApiResult result = (ApiResult) msg.obj;
			if (result != null) {
				//get result
				if (result.isFailure()) {
					resultListener.onFailed(result.error);
				} else if (result.isCancelled()) {
					resultListener.onCancel(0);
				} else if (result.isSuccess()) {
					if (result.isBinaryKind()) {
						resultListener.onBinaryStream(null);
					} else if (result.isTextKind()) {
						resultListener.OnParse(result.getData());
					}
				}
			}
		}
	}

	public String encodeFileUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		// Needs "file/" and a later "?": with no "?", indexOf gives -1 and substring throws.
		// Example: ".../file/a b.txt?x=1" encodes "a b.txt" to "a+b.txt", and the "+" to "%20"
		// step turns it into ".../file/a%20b.txt?x=1".
		int urlFileIndex = url.indexOf("file/");
		int urlParamselndex = url.indexOf("?");
		String endUrl = url.substring(0, urlFileIndex + 5);
		String fileName = url.substring(urlFileIndex + 5, urlParamselndex);
		String param = url.substring(urlParamselndex, url.length());
		try {
			fileName = URLEncoder.encode(fileName, "UTF-8");
			url = endUrl + fileName + param;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Acts on the whole URL, so a literal "+" in the prefix or the query also becomes %20.
		url = url.replaceAll("\\+", "%20");
		return url;
	}

	public final ApiResult fetchRaw(String url, HashMap<String, String> params, HashMap<String, String> headers) {
		// Like requestWithFallback, but the pre-KitKat proxy switch tests encrpted instead of
		// isSpecialAPI, and encoding is always null. Both branches read text.
		boolean encrpted = true;
		boolean isSpecialAPI = true;
		ApiResult result = null;
		try {
			encrpted = AppSettings.getInstance().encryptRequests;
			isSpecialAPI = AppSettings.getInstance().useSecureRequests;
			// 请求
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT && KJApplicationInfo.detectIfProxyExist(context) && encrpted) {
				result = executeGet(url, params, headers, true);
			} else {
				result = doRequest(url, headers, params, null, encrpted, isSpecialAPI, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * An SSLSocketFactory whose own SSLContext uses trust managers from the default
	 * TrustManagerFactory, initialised with a null KeyStore, which selects the platform's default
	 * trust store. The truststore argument is passed only to the superclass constructor.
	 */
	public static class TrustAllSocketFactory extends SSLSocketFactory {

		/**
		 * Field initialisers run before the constructor body, so this context exists before init
		 * is called; getInstance can throw NoSuchAlgorithmException, which the constructor
		 * declares.
		 */
		SSLContext sslContext = SSLContext.getInstance("SSL");

		public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);

			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an existing socket, then checks the host name with the superclass
			// verifier, which throws if the check fails.
			Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			if (sslSocket instanceof SSLSocket) {
				getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			}
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket, so no host name check is possible at this point.
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * A mutable holder with a state (failure, success or cancelled), a kind (text or binary), an
	 * error and a body. Each setter rewrites all four fields, so no error or body from an earlier
	 * state remains. The static factories at the end are what the executor uses.
	 */
	public static class ApiResult {

		public NBSError error;
		public Object body;
		/**
		 * A bare new ApiResult() starts as a binary failure with a null error until a setter runs.
		 */
		public int state = STATE_FAILURE;
		public int kind = KIND_BINARY;
		private static final int STATE_SUCCESS = 2;
		private static final int STATE_FAILURE = 1;
		private static final int STATE_CANCELED = 3;
		private static final int KIND_BINARY = 2;
		private static final int KIND_TEXT = 1;

		public ApiResult() {
		}


		public ApiResult(NBSError error) {
			setError(error);
		}

		public ApiResult setError(NBSError error) {
			this.state = STATE_FAILURE;
			this.kind = KIND_BINARY;
			this.error = error;
			this.body = null;
			return this;
		}

		/**
		 * Stores any int as kind, but isTextKind and isBinaryKind recognise only 1 and 2.
		 */
		public ApiResult setResult(int kind, Object body) {
			this.state = STATE_SUCCESS;
			this.kind = kind;
			this.error = null;
			this.body = body;
			return this;
		}


		public ApiResult setText(String body) {
			return setResult(KIND_TEXT, body);
		}

		public ApiResult markCanceled() {
			this.state = STATE_CANCELED;
			this.kind = KIND_BINARY;
			this.error = null;
			this.body = null;
			return this;
		}

		/**
		 * Clears body; readBytes assigns the byte array to body directly after calling this.
		 */
		public ApiResult markBinary() {
			this.state = STATE_SUCCESS;
			this.kind = KIND_BINARY;
			this.error = null;
			this.body = null;
			return this;
		}

		public Object getData() {
			return body;
		}

		/**
		 * Builds a text success, even when body is null.
		 */
		public ApiResult(String body) {
			setText(body);
		}

		public boolean isSuccess() {
			return state == STATE_SUCCESS;
		}

		public boolean isFailure() {
			return state == STATE_FAILURE;
		}

		public boolean isCancelled() {
			return state == STATE_CANCELED;
		}

		public boolean isTextKind() {
			return kind == KIND_TEXT;
		}

		public boolean isBinaryKind() {
			return kind == KIND_BINARY;
		}

		public static ApiResult failure(NBSError error) {
			return new ApiResult(error);
		}

		public static ApiResult cancelled() {
			return new ApiResult().markCanceled();
		}

		public static ApiResult binaryResult() {
			return new ApiResult().markBinary();
		}

		public static ApiResult success(String text) {
			return new ApiResult(text);
		}
	}

}
