/*
 * Shared HTTP plumbing for both sources. One single-thread executor runs every request in
 * submission order. get() performs a GET with ReaderSession's cookies and keeps any cookies the
 * server sets, and post() hands work to the main looper. request and fetchContent use these for He
 * chapters and parse the answer with parseContent; VolumeListService calls execute, get, enc and
 * post directly.
 */
package com.free.hot.os.android.reader.loader;

import android.os.Handler;
import android.os.Looper;

import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.data.HeBookContent;
import com.free.hot.os.android.model.data.HeWholeBuyContent;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the third-party sources' servers. The He source answers a chapter request with the
 * chapter text, or with what must be bought first (one chapter and its price, or the whole book),
 * or with nothing when its session has no user; its purchase links answer the same way. The
 * session cookies are kept in ReaderSession's cookie store. Answers are delivered on the main
 * thread.
 */
public class VolumeService {

    /** Address of the He source's pages (on the server ServerSetting names); purchase links (paths) are put after it. */
    public static String heWapUrl() {
        // ServerSetting.serverUrl is read on every call, so a change to it applies to the next
        // request.
        return ServerSetting.serverUrl + "/he";
    }

    /** Address of the Wo source's interface (on the server ServerSetting names). */
    public static String woApiUrl() {
        return ServerSetting.serverUrl + "/wo";
    }

    /**
     * One thread for both sources: requests run one at a time, so a slow one delays every request
     * queued after it.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Created lazily under the class lock in post().
     */
    private static Handler mainHandler;

    /** Fetches a page of the He source and reads it as a chapter answer. */
    public static void request(final String url, final LoadCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // On failure onFailure gets the exception's message, which may be null. On
                    // success onSuccess gets the parsed answer, including null when there is no
                    // user.
                    result = parseContent(get(url));
                } catch (Exception e) {
                    deliver(callback, false, e.getMessage());
                    return;
                }
                deliver(callback, true, result);
            }
        });
    }

    /** Asks the He source for one chapter (book id, chapter id) for the app. */
    public static void fetchContent(String bid, String cid, String appId, LoadCallback callback) {
        request(heWapUrl() + "/content?bid=" + enc(bid) + "&cid=" + enc(cid) + "&appid=" + enc(appId),
                callback);
    }

    /**
     * Reads a chapter answer: HeBookContent with the text, HeBookContent with the chapter's buy
     * terms, HeWholeBuyContent for a book sold whole, or null when the session has no user.
     */
    static Object parseContent(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        // An answer without "login" counts as logged in. Anything not marked whole=1, whether
        // chapter text or one chapter's buy terms, becomes HeBookContent. The text is parsed
        // twice: once for these checks and once by Gson.
        if (json.optInt("login", 1) == 0) {
            return null;
        }
        if (json.optInt("whole", 0) == 1) {
            return ReaderSession.getGson().fromJson(text, HeWholeBuyContent.class);
        }
        return ReaderSession.getGson().fromJson(text, HeBookContent.class);
    }

    /** Sends the answer (or the failure) to the callback on the main thread. */
    static void deliver(final LoadCallback callback, final boolean success, final Object result) {
        // Without a callback the answer is dropped.
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /** Runs work on the request thread. */
    static void execute(Runnable work) {
        worker.execute(work);
    }

    static synchronized void post(Runnable work) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(work);
    }

    static String enc(String value) {
        try {
            // A null value is sent as empty. URLEncoder uses form encoding, so a space becomes
            // "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * GET of a source's address with the session cookies; the cookies the server sets are kept.
     * Returns the body as text; an HTTP error status is an IOException.
     */
    static String get(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            String host = conn.getURL().getHost();
            CookieStore store = ReaderSession.getCookieStore();
            if (store != null) {
                // Joins every stored cookie into one header, for example "a=1; b=2".
                StringBuilder header = new StringBuilder();
                for (Cookie c : store.getCookies()) {
                    if (header.length() > 0) {
                        header.append("; ");
                    }
                    header.append(c.getName()).append('=').append(c.getValue());
                }
                if (header.length() > 0) {
                    conn.setRequestProperty("Cookie", header.toString());
                }
            }
            // The status is read first so the header map is available, even for error answers.
            int code = conn.getResponseCode();
            List<String> setCookies = null;
            for (java.util.Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                // If several entries match, the last one is used.
                if ("Set-Cookie".equalsIgnoreCase(h.getKey())) { // header names are case-insensitive
                    setCookies = h.getValue();
                }
            }
            if (setCookies != null) {
                // The store is created on the first Set-Cookie and placed in the session for later
                // requests.
                if (store == null) {
                    store = new BasicCookieStore();
                    ReaderSession.setCookieStore(store);
                }
                for (String line : setCookies) {
                    for (HttpCookie hc : HttpCookie.parse(line)) {
                        BasicClientCookie cookie = new BasicClientCookie(hc.getName(), hc.getValue());
                        // A cookie without its own domain or path gets the request's host and "/".
                        cookie.setDomain(hc.getDomain() != null ? hc.getDomain() : host);
                        cookie.setPath(hc.getPath() != null ? hc.getPath() : "/");
                        store.addCookie(cookie);
                    }
                }
            }
            // Checked only after the cookies were saved, so a non-200 answer still updates the
            // session.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Disconnects on every path, errors included.
            conn.disconnect();
        }
    }
}
