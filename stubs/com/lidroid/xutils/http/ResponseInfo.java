/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils.http;

/** What a finished request gives its callback. */
public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;
    public final String reasonPhrase;
    public final long contentLength;
    public final String contentType;
    /** True when the result came from the in-memory cache of {@link com.lidroid.xutils.HttpUtils}. */
    public final boolean resultFormCache;

    public ResponseInfo(T result, int statusCode, String reasonPhrase, long contentLength,
            String contentType, boolean resultFormCache) {
        this.result = result;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.resultFormCache = resultFormCache;
    }
}
