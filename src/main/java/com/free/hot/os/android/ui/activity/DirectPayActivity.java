/*
 * Opens a URL in a WebView that fills the screen, with an optional title. buildIntent and
 * openForResult carry url, title and extra as intent extras; initData reads url and title back,
 * and onSaveInstanceState keeps them across recreation.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.free.hot.os.android.util.StringUtils;

/**
 * Shows a pay page (a web page of the pay service) in the app; closing it returns to the screen
 * that opened it, which then checks the order.
 */
public class DirectPayActivity extends BaseActivity {

    private String url;
    private String title;

    /**
     * An extra is written only when it is non-null, so readers receive null for any argument that
     * was left out.
     */
    public static Intent buildIntent(Context context, String url, String title, String extra) {
        Intent it = new Intent(context, DirectPayActivity.class);
        it.putExtra("url", url);
        if (title != null) {
            it.putExtra("title", title);
        }
        if (extra != null) {
            it.putExtra("extra", extra);
        }
        return it;
    }

    public static void openForResult(Activity activity, String url, String title, String extra, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, url, title, extra), requestCode);
    }

    @Override
    protected void initData(Bundle bundle) {
        url = bundle.getString("url");
        title = bundle.getString("title");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys initData reads, so a recreated screen reloads the same page.
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView web = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it
        // off to another app.
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        // With an empty or missing URL the WebView stays blank.
        if (!StringUtils.isEmpty(url)) {
            web.loadUrl(url);
        }
    }
}
