/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils.http;

import java.util.List;
import java.util.Map;

/** What a finished request gives its callback. */
public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;
    public final String reasonPhrase;
    public final long contentLength;
    public final String contentType;
    /** True when the result came from the in-memory cache of {@link com.lidroid.xutils.HttpUtils}. */
    public final boolean resultFormCache;
    private final Map<String, List<String>> headers;

    public ResponseInfo(T result, int statusCode, String reasonPhrase, long contentLength,
            String contentType, Map<String, List<String>> headers, boolean resultFormCache) {
        this.result = result;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.headers = headers;
        this.resultFormCache = resultFormCache;
    }

    /** The first value of a response header, or null. */
    public String getFirstHeader(String name) {
        if (headers == null || name == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
