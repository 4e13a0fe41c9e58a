/*
 * Ordered key-value store for request parameters; ApiClient reads it through the package-private
 * entries().
 */
package com.free.hot.novel.newversion.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序保存。值可以是字符串，也可以是 JSONArray / JSONObject 等。
 * 键为空字符串的值作为整个 JSON 正文发送（见 ApiClient.requestWithParams）。
 */
public class RequestParams {

    private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    public RequestParams put(String key, Object value) {
        // Putting an existing key replaces its value but keeps its first position. A null value is
        // kept, and form bodies later skip it.
        params.put(key, value);
        return this;
    }

    Map<String, Object> entries() {
        return params;
    }
}
