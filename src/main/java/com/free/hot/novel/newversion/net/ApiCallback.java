/*
 * Parses response bodies into T with one shared Gson and the Type passed in, which keeps generic
 * types such as a wrapper around a list intact.
 */
package com.free.hot.novel.newversion.net;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 用 Gson 按给定类型解析响应正文的回调，供 ApiClient.enqueue 使用。
 *
 * @param <T> 解析结果类型，例如 ApiResponse&lt;List&lt;TaskItem&gt;&gt;
 */
public class ApiCallback<T> extends ResponseCallback<T> {

    private static final Gson GSON = new Gson();

    private final Type type;

    public ApiCallback(Type type) {
        this.type = type;
    }

    @Override
    public T parse(String body) {
        // Runs on the request thread; if Gson throws a RuntimeException here, ApiClient reports it
        // through onFailure.
        return GSON.fromJson(body, type);
    }
}
