/*
 * Full-screen WebView activity that loads one signed request chosen by the intent's "flag" extra
 * and ends when a page navigates to a marker address. onCreate builds the view, reads the extras,
 * prepares a loading dialog and loads the URL. WapWebViewClient keeps later navigations in the
 * same view and, through handler, shows the dialog when a page starts and hides it shortly after
 * one finishes. On the marker it returns flag as the result code, marks the session online and
 * routes the bind result. ReaderSession.enabled is cleared when the view is built and set again on
 * the back key.
 */
package com.free.hot.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserAnalyticsService;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.download.IntentRouter;
import com.free.hot.os.android.net.download.RequestSigner;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WoWebWap extends Activity
{
    /**
     * The web view.
     */
    private WebView webView;

    /**
     * The loader.
     */
    private LoadingDialog loader;

    /**
     * The timestamp.
     */
    private String timestamp;

    /** The request url. */
    private String requestUrl;

    /** The activity action type or id */
    private int flag;

    /**
     * Instantiates a new wo webwap.
     */
    public WoWebWap()
    {
        super();
        // Taken once per instance, so every URL built here carries the same timestamp that
        // RequestSigner.sign received for its passcode.
        this.timestamp = String.valueOf(RequestSigner.getTimestamp());
        this.requestUrl = "";
        // Stays -1 until onCreate reads the real value from the intent.
        this.flag = -1;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        initWebView();
    }

    /**
     * Inits the web view.
     */
    private void initWebView()
    {
        this.webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // Exposes JsInterface to page scripts under the name local_obj, the name that the script
        // in onPageFinished calls.
        webView.addJavascriptInterface(new JsInterface(), "local_obj");
        webSettings.setJavaScriptEnabled(true);
        // Set back to true only in onKeyDown for the back key; finishing through the marker
        // address leaves it false in this class.
        ReaderSession.enabled = false;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        setContentView(webView, layoutParams);
        Intent intent = getIntent();
        // getExtras() is null for an intent without extras, which would throw here; a missing
        // "flag" key reads as 0 and selects the order request.
        flag = intent.getExtras().getInt("flag");
        String cntIndex = intent.getStringExtra("cntindex");
        String chapterAllIndex = intent.getStringExtra("chapterallindex");
        String volumeAllIndex = intent.getStringExtra("volumeallindex");
        String chapterSeNo = intent.getStringExtra("chapterseno");

        // Created before the first load because onPageStarted may show it through handler.
        loader = new LoadingDialog(this, true);
        loader.setMessage("");
        // Has to run after flag is read, since the switch on flag picks the request.
        buildRequestUrl(cntIndex, chapterAllIndex, volumeAllIndex, chapterSeNo);
        webView.loadUrl(requestUrl);
        webView.setWebViewClient(new WapWebViewClient());
    }

    /**
     * 构建请求地址
     * @param cntIndex
     * @param chapterAllIndex
     * @param volumeAllIndex
     * @param chapterSeNo
     */
    private void buildRequestUrl(String cntIndex, String chapterAllIndex, String volumeAllIndex, String chapterSeNo)
    {
        // Cases 1 and 2 call the same bind action with actionFlag 1 or 2, case 3 queries the bind
        // state, and only case 0 uses the chapter extras; any other flag keeps the requestUrl set
        // in the constructor. A null extra is appended as the text "null" by string concatenation.
        switch (flag)
        {
            case 0:
                requestUrl = com.free.hot.novel.newversion.api.ServerSetting.serverUrl + "/api/order.action?source=11" + "&timestamp=" + timestamp
                        + "&clientid=YOUR_CLIENT_ID" + "&keyversion=1" + "&passcode="
                        + RequestSigner.sign(timestamp + "") + "&accessToken=" + ReaderSession.getAccessToken()
                        + "&cntindex=" + cntIndex + "&chapterseno=" + chapterSeNo + "&chapterallindex="
                        + chapterAllIndex + "&othBackUrl=kingreader" + "&volumeallindex=" + volumeAllIndex
                        + "&channelid=" + ReaderSession.getChannelId();
                break;
            case 1:
                requestUrl = "http://iread.wo.com.cn/api/bindOper.action?source=11" + "&timestamp=" + timestamp
                        + "&clientid=YOUR_CLIENT_ID" + "&keyversion=1" + "&passcode="
                        + RequestSigner.sign(timestamp + "") + "&accessToken=" + ReaderSession.getAccessToken()
                        + "&channelid=" + ReaderSession.getChannelId() + "&othBackUrl=kingreader" + "&actionFlag=1";
                break;

            case 2:
                requestUrl = "http://iread.wo.com.cn/api/bindOper.action?source=11" + "&timestamp=" + timestamp
                        + "&clientid=YOUR_CLIENT_ID" + "&keyversion=1" + "&passcode="
                        + RequestSigner.sign(timestamp + "") + "&accessToken=" + ReaderSession.getAccessToken()
                        + "&actionFlag=2" + "&othBackUrl=baidu.com";
                break;
            case 3:
                // Unlike the other cases, this request names the token parameter access_token;
                // being the last case, it needs no break.
                requestUrl = "http://iread.wo.com.cn/rest/apiread/user/bindstate/11?timestamp=" + timestamp
                        + "&clientid=YOUR_CLIENT_ID" + "&keyversion=1" + "&passcode="
                        + RequestSigner.sign(timestamp + "") + "&access_token=" + ReaderSession.getAccessToken();
        }
    }

    /**
     * The Class JsInterface.
     */
    final class JsInterface
    {

        /**
         * Instantiates a new js interface.
         */
        JsInterface()
        {
        }
    }

    /**
     * The Class WapWebViewClient.
     */
    public class WapWebViewClient extends WebViewClient
    {

        /**
         * Instantiates a new wap web view client.
         */
        public WapWebViewClient()
        {
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url)
        {
            // find() matches the marker anywhere in the URL, ignoring case, and each dot in the
            // pattern matches any character; the pattern is compiled again on every navigation.
            Matcher matcher = Pattern.compile("http://iread.wo.com.cn/api/IKanHotNovel",
                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(url);
            boolean flag = false;
            if (matcher.find())
            {
                // The stored flag becomes the result code, so the activity that started this one
                // for a result learns which request finished.
                WoWebWap.this.setResult(WoWebWap.this.flag);
                WoWebWap.this.finish();
                ReaderSession.setWoOnline(true);
                IntentRouter.handleBindResult(WoWebWap.this, WoWebWap.this.flag);
                // Returning false lets the WebView handle the marker navigation itself, although
                // the activity is already finishing.
                flag = false;
            }
            else
            {
                // Other URLs load in this same view; returning true tells the WebView the
                // navigation was handled here.
                webView.loadUrl(url);
                flag = true;
            }
            return flag;
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String,
         * android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap)
        {
            super.onPageStarted(webView, s, bitmap);
            // Message 1 asks handler to show the loading dialog.
            handler.sendEmptyMessage(1);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView webView, String s)
        {
            super.onPageFinished(webView, s);
            // Runs a script that passes the page's html markup to the local_obj object registered
            // in initWebView.
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // Hides the dialog after 200 ms instead of at once.
            handler.sendEmptyMessageDelayed(0, 200L);
        }
    }

    /**
     * The handler.
     */
    Handler handler = new Handler()
    {

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message message)
        {
            // Message 0 hides the dialog and message 1 shows it, each only when the dialog is in
            // the other state; showing also needs an available network, so a page that starts
            // while offline shows no dialog.
            if (message.what == 0)
            {
                if (loader != null && loader.isShowing())
                    loader.dismiss();
            }
            else if (message.what == 1)
                if (loader != null && !loader.isShowing() && NetworkChecker.isNetworkAvailable(KJApplicationInfo.appContext))
                    loader.show();
        }

    };

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // Only the back key restores ReaderSession.enabled, before the default handling, which
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            ReaderSession.enabled = true;
        return super.onKeyDown(keyCode, keyEvent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Starts analytics tracking each time the activity comes to the front; onPause ends it.
        UserAnalyticsService.beginAnalyseUser(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause()
    {
        super.onPause();
        UserAnalyticsService.endAnalyseUser(this);
    }
}
