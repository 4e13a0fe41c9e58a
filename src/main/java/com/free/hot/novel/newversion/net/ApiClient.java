/*
 * HTTP helper built on one lazily created OkHttpClient. request, requestWithParams and enqueue
 * build a GET, form POST or JSON POST and hand it to send. send calls onStart on the main thread
 * and enqueues the call. On OkHttp's thread it reads and closes the body and runs parse, then
 * posts either onSuccess or onFailure, each followed by onFinish, to the main thread. get and
 * execute block the caller and return the open Response.
 */
package com.free.hot.novel.newversion.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版接口的 HTTP 客户端（okhttp3）。
 * <p>
 * 异步请求：onStart 在发出前调用，parse 在请求线程上调用，onSuccess / onFailure / onFinish
 * 通过主线程 Handler 投递，调用方可直接操作界面。同步请求（get / execute）在调用线程上执行，
 * 返回 okhttp3.Response，由调用方读取正文。
 * </p>
 */
public class ApiClient {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Bound to the main Looper; every posted callback runs there in the order it was posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static OkHttpClient client;

    /**
     * Synchronized so that threads racing on the first call still share one client and its
     * connection pool.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * GET 请求。
     */
    public static void request(String url, ResponseCallback callback) {
        send(new Request.Builder().url(url).get().build(), callback);
    }

    /**
     * POST 表单请求，params 为表单字段。
     */
    public static void request(String url, RequestParams params, ResponseCallback callback) {
        send(new Request.Builder().url(url).post(formBody(params)).build(), callback);
    }

    /**
     * POST JSON 请求：params 组成 JSON 对象作为正文；键为空字符串的值（如 JSONArray）作为整个正文。
     * 通用参数已由 ApiUrls 通过 CommonParams 加在地址上。
     */
    public static void requestWithParams(String url, RequestParams params, ResponseCallback callback) {
        send(new Request.Builder().url(url).post(jsonBody(params)).build(), callback);
    }

    /**
     * GET 请求，正文由 callback（通常是 ApiCallback）解析。
     */
    public static void enqueue(String url, ApiCallback callback) {
        // Same as the GET overload of request; the ApiCallback parameter type only narrows what
        // callers may pass.
        request(url, callback);
    }

    /**
     * 同步 GET，调用方负责关闭 Response。
     */
    public static Response get(String url) throws IOException {
        // Blocks the calling thread, so on Android it must run off the main thread.
        return client().newCall(new Request.Builder().url(url).get().build()).execute();
    }

    /**
     * 同步 GET，调用方负责关闭 Response。
     */
    public static Response execute(String url) throws IOException {
        return get(url);
    }

    /**
     * 同步 POST 表单，调用方负责关闭 Response。
     */
    public static Response execute(String url, RequestParams params) throws IOException {
        return client().newCall(new Request.Builder().url(url).post(formBody(params)).build()).execute();
    }

    /**
     * Null params give an empty form. Null values are left out, and other values go through
     * String.valueOf, so an Integer 5 is sent as "5".
     */
    private static RequestBody formBody(RequestParams params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entries().entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    private static RequestBody jsonBody(RequestParams params) {
        String body;
        // A "" key takes over the whole body and every other entry is ignored; for example, a
        // JSONArray stored under "" is sent as its JSON text.
        if (params != null && params.entries().containsKey("")) {
            body = String.valueOf(params.entries().get(""));
        } else {
            JSONObject object = new JSONObject();
            // If JSONObject.put rejects a value, the loop stops there and the body holds only the
            // entries put before it.
            try {
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entries().entrySet()) {
                        object.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body = object.toString();
        }
        return RequestBody.create(JSON_TYPE, body);
    }

    @SuppressWarnings("unchecked")
    private static void send(Request request, final ResponseCallback callback) {
        if (callback != null) {
            // From the main thread, onStart runs before the call is queued. From any other thread
            // it is posted, and because results go through the same Handler, it still runs before
            // them.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onStart();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
            }
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response means code -1, and a null exception message becomes the text "null".
                deliverFailure(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverFailure(callback, code, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    // Closed on every path, including a failed read, once the body has been pulled
                    // into memory.
                    response.close();
                }
                // Without a callback, the body is still read so that the response is released.
                if (callback == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    // For non-2xx codes, parse is skipped and the raw body becomes the failure
                    // message.
                    deliverFailure(callback, code, body);
                    return;
                }
                final Object result;
                try {
                    // parse runs on OkHttp's thread; only RuntimeExceptions become failures,
                    // reported with the exception's toString.
                    result = callback.parse(body);
                } catch (RuntimeException e) {
                    deliverFailure(callback, code, String.valueOf(e));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onFinish runs even if onSuccess throws.
                        try {
                            callback.onSuccess(result);
                        } finally {
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }

    private static void deliverFailure(final ResponseCallback callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onFailure(code, message);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
