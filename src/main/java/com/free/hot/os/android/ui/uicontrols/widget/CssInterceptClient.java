/*
 * When the app's IsShowImg setting is on, this WebViewClient fetches http and https URLs
 * containing ".css" itself, through HttpURLConnection, and hands the response stream back to the
 * WebView. Every other request returns null, so the WebView loads it the normal way. When the
 * setting is off, both overloads defer to the superclass. The WebResourceRequest overload copies
 * the page's request headers onto the connection and the string overload does not. Both overloads
 * open the connection with openCssConnection. Any exception or error during the fetch is printed
 * and null is returned, so loading falls back to the default.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class CssInterceptClient extends WebViewClient {
    private static final String TAG = CssInterceptClient.class.getSimpleName();


    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // With the setting off nothing is intercepted and the superclass decides the response.
        if (!AppSettings.getInstance().IsShowImg) {
            return super.shouldInterceptRequest(view, request);
        }

        // 请求为空或不是GET请求时直接返回null
        if (request == null || request.getUrl() == null
                || !"get".equalsIgnoreCase(request.getMethod())) {
            return null;
        }

        // The scheme is trimmed and compared without regard to case, so "HTTPS" matches as well as
        // "https".
        String scheme = request.getUrl().getScheme().trim();
        Map<String, String> headers = request.getRequestHeaders();
        String url = request.getUrl().toString();
        DebugLog.log(TAG, "getWapViewUrl():" + url);

        // The ".css" test is a substring match on the whole URL, so both a path like /a.css?v=2
        // and a query like ?f=b.css are intercepted.
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && url.contains(".css" ) ) {
            try {
                HttpURLConnection connection = openCssConnection(url);
                // The headers must be set before getInputStream, because that call sends the
                // request; HttpURLConnection rejects setRequestProperty once it is connected.
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
                // The raw Content-Type header value is used as the MIME type, and the encoding is
                // fixed to UTF-8 whatever the server declares.
                WebResourceResponse resourceResponse = new WebResourceResponse(connection.getContentType(), "UTF-8", connection.getInputStream());

                return resourceResponse;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
        }

        return null;       //使用默认加载机制进行加载
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // This is the same IsShowImg check as in the request-based overload.
        if (!AppSettings.getInstance().IsShowImg) {
            return super.shouldInterceptRequest(view, url);
        }


        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // A URL with no scheme, such as a relative or unparsable one, is left to the WebView.
        if (Uri.parse(url).getScheme() == null) {
            return null;
        }

        String scheme = Uri.parse(url).getScheme().trim();
        DebugLog.log(TAG, "url: " + url);
        // 拦截css
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && url.contains(".css" )) {
            try {
                // No request headers are copied here, so the connection sends only its own
                // defaults.
                HttpURLConnection connection = openCssConnection(url);
                WebResourceResponse resourceResponse = new WebResourceResponse(connection.getContentType(), "UTF-8", connection.getInputStream());
                return resourceResponse;
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
        }

        return null;//使用默认加载机制进行加载
    }



    /**
     * open connection for css
     */
    private HttpURLConnection openCssConnection(String url) {
        // This only creates the connection object; nothing goes over the network until the caller
        // reads the stream. It returns null on a malformed URL or an IOException.
        try {
            URL galleryUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) galleryUrl.openConnection();

            return connection;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }



}
