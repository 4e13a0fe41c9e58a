/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends HTTP requests with HttpURLConnection on background threads and reports to a
 * {@link RequestCallBack} on the main thread. Text results of GET requests are kept in memory
 * for the current cache expiry (60 s unless configured; 0 turns the cache off).
 */
public class HttpUtils {

    private static final int CACHE_SIZE = 64;
    /**
     * The cache is capped at 64 entries however long each body is, unlike the HttpCache of xUtils
     * 2, which limits its memory cache by the total length of the cached strings.
     */
    private static final Map<String, CacheEntry> sCache = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int connTimeout;
    private long currentCacheExpiry = 60 * 1000L;

    public HttpUtils() {
        this(15 * 1000);
    }

    /** @param connTimeout connect and read timeout in milliseconds */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /** How long, in ms, a GET text result is served from memory; 0 sends every request. */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentCacheExpiry = currRequestExpiry;
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** Sends the request; the callback's result is the response body as a String. */
    public <T> HttpHandler<T> send(final HttpMethod method, String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        final String fullUrl = params == null ? url : params.appendTo(url);
        final HttpHandler<T> handler = new HttpHandler<>();
        final long expiry = currentCacheExpiry;
        postStart(callBack);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (method == HttpMethod.GET && expiry > 0) {
                    CacheEntry hit;
                    synchronized (sCache) {
                        hit = sCache.get(fullUrl);
                    }
                    if (hit != null && System.currentTimeMillis() - hit.time < expiry) {
                        deliverSuccess(handler, callBack, new ResponseInfo<Object>(hit.body, 200, "OK",
                                hit.body.length(), null, true));
                        return;
                    }
                }
                HttpURLConnection conn = null;
                try {
                    conn = open(fullUrl, method);
                    handler.setConnection(conn);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        deliverFailure(handler, callBack, new HttpException(code, conn.getResponseMessage()),
                                readError(conn));
                        return;
                    }
                    long total = conn.getContentLengthLong();
                    byte[] data = readAll(conn.getInputStream(), total, handler, callBack);
                    if (handler.isCancelled()) {
                        deliverCancel(callBack);
                        return;
                    }
                    String body = new String(data, charsetOf(conn.getContentType()));
                    if (method == HttpMethod.GET && expiry > 0) {
                        synchronized (sCache) {
                            sCache.put(fullUrl, new CacheEntry(body, System.currentTimeMillis()));
                        }
                    }
                    deliverSuccess(handler, callBack, new ResponseInfo<Object>(body, code,
                            conn.getResponseMessage(), total, conn.getContentType(), false));
                } catch (IOException e) {
                    if (handler.isCancelled()) {
                        deliverCancel(callBack);
                    } else {
                        deliverFailure(handler, callBack, new HttpException(e.toString(), e), e.getMessage());
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    /** Downloads url into the file target (parent folders are made); the result is that File. */
    public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<>();
        postStart(callBack);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(target);
                try {
                    conn = open(url, HttpMethod.GET);
                    handler.setConnection(conn);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        deliverFailure(handler, callBack, new HttpException(code, conn.getResponseMessage()),
                                readError(conn));
                        return;
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long total = conn.getContentLengthLong();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out, total, handler, callBack);
                    }
                    if (handler.isCancelled()) {
                        deliverCancel(callBack);
                        return;
                    }
                    deliverSuccess(handler, callBack, new ResponseInfo<Object>(file, code,
                            conn.getResponseMessage(), file.length(), conn.getContentType(), false));
                } catch (IOException e) {
                    if (handler.isCancelled()) {
                        deliverCancel(callBack);
                    } else {
                        deliverFailure(handler, callBack, new HttpException(e.toString(), e), e.getMessage());
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    private HttpURLConnection open(String url, HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(connTimeout);
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);
        conn.setRequestMethod(method.toString());
        if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            conn.setDoOutput(true);
            // POST and PUT always go out with an empty body here, since every parameter is put in
            // the query string; in xUtils the body parameters of RequestParams are sent as the
            // request entity.
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
        }
        return conn;
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String readError(HttpURLConnection conn) {
        try (InputStream err = conn.getErrorStream()) {
            if (err == null) {
                return conn.getResponseMessage();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = err.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), charsetOf(conn.getContentType()));
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    private byte[] readAll(InputStream in, long total, HttpHandler<?> handler, RequestCallBack<?> cb)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out, total, handler, cb);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private void copy(InputStream in, OutputStream out, final long total, HttpHandler<?> handler,
            final RequestCallBack<?> cb) throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long lastReport = 0;
        int n;
        while (!handler.isCancelled() && (n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            // Progress is reported at most once every 300 ms, whereas the RequestCallBack of
            // xUtils has a default rate of 1000 ms.
            if (cb != null && now - lastReport > 300) {
                lastReport = now;
                final long done = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLoading(total, done, false);
                    }
                });
            }
        }
    }

    private void postStart(final RequestCallBack<?> cb) {
        if (cb == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cb.onStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onStart();
                }
            });
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverSuccess(final HttpHandler<?> handler, final RequestCallBack cb, final ResponseInfo info) {
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    cb.onCancelled();
                } else {
                    cb.onSuccess(info);
                }
            }
        });
    }

    private void deliverFailure(final HttpHandler<?> handler, final RequestCallBack<?> cb,
            final HttpException error, final String msg) {
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    cb.onCancelled();
                } else {
                    cb.onFailure(error, msg);
                }
            }
        });
    }

    private void deliverCancel(final RequestCallBack<?> cb) {
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onCancelled();
            }
        });
    }

    private static final class CacheEntry {
        final String body;
        final long time;

        CacheEntry(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }
}
