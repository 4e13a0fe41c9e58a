/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The parameters of a request; they are sent in the query string of the URL. */
public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<>();
    private final String charset;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset == null ? "UTF-8" : charset;
    }

    /** Adds a query-string parameter (the name this project's code calls it by). */
    public void a(String name, String value) {
        if (name != null) {
            queryParams.add(new String[]{name, value});
        }
    }

    /** The url with the parameters appended as an encoded query string. */
    public String appendTo(String url) {
        if (queryParams.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        if (url.endsWith("?") || url.endsWith("&")) {
            sep = 0;
        }
        for (String[] p : queryParams) {
            if (sep != 0) {
                sb.append(sep);
            }
            sep = '&';
            sb.append(encode(p[0]));
            if (p[1] != null) {
                sb.append('=').append(encode(p[1]));
            }
        }
        return sb.toString();
    }

    private String encode(String s) {
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
