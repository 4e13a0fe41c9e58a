/*
 * Hosts a WebView inside a layout with pull-to-refresh, a loading wheel, a thin progress bar and
 * an optional user bar, and decides per URL whether to load a link in place or hand it elsewhere.
 * Links are classified by openModeFor and then routed either to the system browser, a
 * LinkListener, a new activity, or back into the view through loadUrlWithHeaders. The web and
 * chrome clients share this view's fields: pendingUrl and lastUrl chain a second load after the
 * first page finishes, and refreshCount with the handler bounds how long the refresh spinner can
 * spin. The context is cast to Activity throughout, so this view must be created with an Activity.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.base.R;
import com.free.hot.data.cache.list.state.ScrollPositionCache;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.ui.activity.DirectPayActivity;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.activity.WAPActivity;
import com.free.hot.os.android.ui.activity.WebBookListActivity;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.ReaderPage;
import com.free.hot.os.android.ui.uicontrols.widget.CssInterceptClient;
import com.free.hot.os.android.ui.uicontrols.widget.CustomWebView;
import com.free.hot.os.android.ui.view.ProgressWheel;
import com.free.hot.os.android.util.CommonUtil;
import com.free.hot.os.android.util.StringUtils;
import com.zh.base.thread.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own Handler callback for the refresh timeout and as the SwipeRefreshLayout listener;
 * the clients below are inner classes so they read and write its fields directly.
 */
@SuppressLint("NewApi")
public class WapView extends LinearLayout implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, IWebViewController {

    /**
     * Delay between refresh timeout ticks, in milliseconds.
     */
    private static final int REFRESH_TIME = 1000;
    /**
     * Upper bound on refreshCount; with the count starting at 1, the spinner is forced off about
     * three ticks after a refresh begins.
     */
    private static final int REFRESH_COUNT = 4;

    private static final int REFRESH_MESSAGE = 101;

    private RelativeLayout userLayout;
    private LinearLayout userEditLayout;
    private View divider;
    private SwipeRefreshLayout swipeLayout;
    private ProgressWheel progressWheel;
    private FrameLayout wapPanel;

    public String pageTitle;

    public static interface LinkListener {
        void onReceivedError2(WebView webView, int errorCode, String description,
                              String failingUrl);

        public void onUrlOverride(WebView view, String url);

        public void onPageFinished2(WebView view, String url);

        public void onPageStarted2(WebView view, String url);
    }

    public static interface RefreshCallback {
        public void onRefreshRequested();
    }

    /**
     * Page loaded by loadErrorPage; set404Page can replace it, and a null value makes
     * loadErrorPage do nothing.
     */
    private String errorPageUrl = "file:///android_asset/404.htm";
    private boolean showUserBar = false;
    /**
     * While true, the next finished page clears the WebView history, so back navigation cannot
     * return to pages loaded before it.
     */
    private boolean firstLoad = true;
    private WAPProgressBar progressBar;
    private boolean finishOnBack = true;
    private CustomWebView webView;
    private String url;
    /**
     * URL to load once the current page finishes; consumed and cleared in onPageFinished or
     * dropped in onReceivedError.
     */
    private String pendingUrl;
    /**
     * Copied from pendingUrl when a page finishes or fails, so it holds the pending URL only
     * between the base page finishing and the next finish; toolbar item 3 passes it back to
     * loadWithPending.
     */
    private String lastUrl;
    private String pendingToast;
    private int titleHeight;
    private WABWebClient webClient;
    private WAPChromeClient chromeClient;
    private boolean jsAlertEnabled = true;
    private boolean updateTitle = false;
    public RefreshCallback refreshCallback;
    private String pendingTitle;
    /**
     * Once set by load() it is never cleared in this class, so the back key stops walking WebView
     * history for the rest of this instance's life.
     */
    private boolean historyLocked = false;
    /**
     * Default routing used when openModeFor finds no marker in a URL; see openModeFor for the
     * values.
     */
    private int openMode = 0;
    /**
     * Picks the activity used for mode 3: 1 opens the payment activity for a result, any other
     * value opens the book store.
     */
    private int newWindowType = 0;
    private LinkListener linkListener;
    /**
     * Sent with every load made through loadUrlWithHeaders; init puts the X-Requested-With entry
     * in.
     */
    Map<String, String> extraHeaders = new HashMap<String, String>();

    private Handler handler = null;

    /**
     * Tick counter for the refresh timeout; finishRefresh resets it to 1 after each refresh ends.
     */
    private int refreshCount = 1;

    /**
     * Feeds page progress to the progress bar, ends the refresh state at 100 percent, filters
     * JavaScript alerts and mirrors page titles.
     */
    private class WAPChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
            // Ending the refresh here as well as in onPageFinished is harmless, because
            // finishRefresh only hides an already visible wheel and resets the same counters.
            if (newProgress == 100) {
                finishRefresh();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // When alerts are disabled every alert is confirmed without showing anything; when
            // enabled, one exact message is confirmed silently and all others get the default
            // WebChromeClient handling.
            if (jsAlertEnabled) {
                if (message != null) {
                    if (message.equalsIgnoreCase("请到系统设置里面清空数据")) {
                        result.confirm();
                    } else {
                        return super.onJsAlert(view, url, message, result);
                    }
                } else {
                    return super.onJsAlert(view, url, message, result);
                }
            } else {
                result.confirm();
            }

            // Returning true tells the WebView the alert was handled here, so no default dialog
            // appears for the confirmed cases.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // pageTitle is always recorded, even when updateTitle is false and the activity title
            // is left alone.
            pageTitle = title;

            if (updateTitle) {
                if (StringUtils.isEmpty(title)) {
                    ((Activity) getContext()).setTitle("");
                } else {
                    ((Activity) getContext()).setTitle(title);
                }
            }
        }
    }

    /**
     * Routes clicked links, keeps the title and panel in step with load events, and chains
     * pendingUrl after a page finishes.
     */
    private class WABWebClient extends CssInterceptClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                          WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        @TargetApi(19)
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            return super.shouldInterceptRequest(webView, s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Token parameters are stripped before classification so the routing and any reload
            // never include them.
            String pureUrl = StringUtils.stripTokenParam(url);
            // The mode is computed for this link only and restored before returning, so a click
            // never changes the view's configured openMode.
            int originOpenMode = openMode;
            openMode = openModeFor(pureUrl);
            switch (openMode) {
                // Mode 1 hands the link to an external app through a browsable VIEW intent;
                // clearing component and selector keeps the resolution to the URI alone.
                case 1:
                    Uri uri = Uri.parse(pureUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addCategory(Intent.CATEGORY_BROWSABLE);
                    it.setComponent(null);
                    it.setSelector(null);
                    getContext().startActivity(it);
                    break;
                case 2:
                    if (linkListener != null)
                        linkListener.onUrlOverride(view, pureUrl);
                    break;
                case 3:
                    if (newWindowType == 1) {
                        DirectPayActivity.openForResult((Activity) getContext(), pureUrl, null,
                                null, 10000);
                    } else {
                        OnlineBookStoreActivity.openBookStore((Activity) getContext(), pureUrl,
                                null, null, R.string.recent_page_book_store);
                    }
                    break;
                // Mode 4 has no case here, so a list or rank link clicked inside the page loads in
                // place, whereas openUrl sends the same link to WebBookListActivity.
                default:
                    Logger.logDebug("55", pureUrl);
                    loadUrlWithHeaders(view, pureUrl);
                    break;
            }
            openMode = originOpenMode;
            // Always true, so the WebView never navigates by itself; every in-place load goes
            // through loadUrlWithHeaders and carries extraHeaders.
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            updateNavigation();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // finish swipeRefresh
            finishRefresh();

            // Images are blocked in init and released only here, so text renders first and network
            // images load after the first page finishes.
            webView.getSettings().setBlockNetworkImage(false);

            wapPanel.setVisibility(View.VISIBLE);
            // History is cleared on the first finished page only; after that firstLoad stays false
            // until markFirstLoad or toolbar item 3 sets it again.
            if (firstLoad) {
                firstLoad = false;
                webView.clearHistory();
            }
            updateNavigation();
            super.onPageFinished(webView, url);

            // Example: loadWithPending(base, next, toast) loads base; when base finishes, lastUrl
            // becomes next and next starts loading; when next finishes, pendingUrl is already
            // null, so lastUrl becomes null and no further load follows.
            lastUrl = pendingUrl;

            if (pendingUrl != null) {
                loadUrlWithHeaders(webView, pendingUrl);
            }
            pendingUrl = null;
            webView.requestFocus();

            // The toast is shown once after the first finished page and then cleared.
            if (pendingToast != null) {
                ToastUtil2.show((Activity) getContext(), pendingToast, 1000, 0);
                pendingToast = null;
            }

            if (linkListener != null)
                linkListener.onPageFinished2(view, url);
            // After a back navigation the cached scroll distance is read and reset, and the
            // go-back flag is cleared so later loads set the loading title again.
            if (webView.getIsGoBack()) {
                int mTmpItemScrollDistance = ScrollPositionCache.getInstance().getScrollDistance();
                ScrollPositionCache.getInstance().reset();
                if (mTmpItemScrollDistance > webView.getHeight()) {

                }
                webView.setIsGoBack(false);
            }

            webView.onPageLoaded();

            // The activity title always ends up as the WebView title here, with an empty string in
            // place of a null or empty title.
            String title = webView.getTitle();
            if (StringUtils.isEmpty(title)) {
                title = "";
            }

            ((Activity) getContext()).setTitle(title);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // On failure the panel is still shown and the activity gets a fixed failure title.
            super.onReceivedError(view, errorCode, description, failingUrl);

            //stop swipeRefresh
            finishRefresh();

            wapPanel.setVisibility(View.VISIBLE);
            ((Activity) getContext()).setTitle("内容获取失败");
            if (webView != null) {
                webView.stopLoading();
            }

            // The pending URL is dropped, so a failed base page never triggers the chained second
            // load.
            lastUrl = pendingUrl;
            pendingUrl = null;
            if (webView != null) {
                // Layout and the scroll reset are delayed by 100 ms, giving the stopped load time
                // to settle before the view returns to the top.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.requestLayout();
                        webView.scrollTo(0, 0);
                    }
                }, 100);
            }

            if (linkListener != null)
                linkListener.onReceivedError2(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The loading title is skipped while going back, so the previous title stays until the
            // page finishes.
            if (webView != null && !webView.getIsGoBack()) {
                ((Activity) getContext()).setTitle("内容获取中...");
            }
            if (linkListener != null)
                linkListener.onPageStarted2(view, url);
        }

    }

    // 1: system browser, 2: link listener, 3: new window, 4: book list, 0: load in place
    private int openModeFor(String pureUrl) {

        // Returns the current openMode when the URL is empty or has no marker, which keeps
        // whatever mode the caller configured.
        int originOpenMode = openMode;
        if (StringUtils.isEmpty(pureUrl))
            return originOpenMode;

        String lowerUrl = pureUrl.toLowerCase();
        // Checks run in order and the first hit wins: 'bookdetail' gives 3 and beats every target
        // marker; for example a URL containing both 'list' and 'target=_system' gives 4, not 1,
        // because 'list' is tested first.
        if (lowerUrl.indexOf("bookdetail") > -1)
            return 3;
        // Plain substring tests on the lower-cased URL, so any URL with 'list' or 'rank' anywhere,
        // such as in a query value, is treated as a book list.
        if (lowerUrl.indexOf("list") > -1 || lowerUrl.indexOf("rank") > -1)
            return 4;
        if (lowerUrl.indexOf("target=_blank") > -1)
            return 3;
        if (lowerUrl.indexOf("target=_system") > -1)
            return 1;
        if (lowerUrl.indexOf("target=_recommand") > -1)
            return 4;
        // An explicit head-link marker forces in-place loading even when the configured mode is
        // something else.
        if (lowerUrl.indexOf("target=_headlink") > -1)
            return 0;
        return originOpenMode;
    }

    public CustomWebView getWebView() {
        return this.webView;
    }

    public WapView(Context context) {
        super(context);
        init(context);
    }

    public WapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WapView(Context context, boolean showUserBar) {
        super(context);
        this.showUserBar = showUserBar;
        init(context);
    }

    /**
     * Only records the start URL, title and toast and clears the chained URLs; nothing is loaded
     * here, and url is later used by toolbar item 3.
     */
    public void load(String url, String title, String toast) {
        this.url = url;
        this.pendingTitle = title;
        this.pendingToast = toast;
        lastUrl = null;
        pendingUrl = null;
        // A start URL containing ApiUrls.NO_BACK_URL locks history for back-key handling.
        if (this.url != null && this.url.indexOf(ApiUrls.NO_BACK_URL) > -1)
            historyLocked = true;
    }

    /**
     * Clears any previous chain before starting a new one, so an earlier pending URL cannot leak
     * into this load.
     */
    public void loadWithPending(String baseUrl, String pendingUrl, String toast) {
        this.pendingUrl = null;
        this.lastUrl = null;
        this.pendingToast = toast;
        loadPendingUrl(baseUrl, pendingUrl);
    }

    /**
     * pendingUrl is stored even when baseUrl is empty, in which case nothing loads now and the
     * stored URL waits for the next finished page.
     */
    private void loadPendingUrl(String baseUrl, String pendingUrl) {
        this.pendingUrl = pendingUrl;
        if (StringUtils.isEmpty(baseUrl) == false) {
            String pureUrl = StringUtils.stripTokenParam(baseUrl);
            // The load is skipped when CommonUtil reports the WebView as unavailable, leaving
            // pendingUrl set.
            if (!CommonUtil.isUnavailable(webView)) {
                Logger.logDebug("33", pureUrl);
                loadUrlWithHeaders(webView, pureUrl);
            }
        }
    }


    public void setEnableJsAlert(boolean jsAlertEnabled) {
        this.jsAlertEnabled = jsAlertEnabled;
    }

    public void setOpenMode(int mode, LinkListener listener) {
        this.openMode = mode;
        this.linkListener = listener;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setNewWindowType(int newWindowType) {
        this.newWindowType = newWindowType;
    }

    public void setUpdateTitle(boolean updateTitle) {
        this.updateTitle = updateTitle;
    }

    public void set404Page(String url) {
        this.errorPageUrl = url;
    }

    public void loadErrorPage(ReaderPage page) {
        if (errorPageUrl != null) {
            loadUrlWithHeaders(webView, errorPageUrl);
        }
    }

    /**
     * Appends to the current user agent string, so calling this twice adds the suffix twice.
     */
    public void setUserAgent(String addition) {
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(
                userAgent + ";" + addition);
    }

    public void setDragRefresh(boolean mode) {
    }

    public int getTitleHight() {
        return titleHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onClick(View v) {
        // Relies on the toolbar item ids being consecutive from toolbar_item1, so the item with id
        // toolbar_item1 + 2 maps to position 2, forward.
        int id = v.getId() - R.id.toolbar_item1;
        onToolbarItemClick(id);
    }

    public void markFirstLoad() {
        this.firstLoad = true;
    }

    /**
     * Positions: 0 leaves the page, 1 goes back, 2 goes forward, 3 reloads the start URL with its
     * chained URL; other values do nothing.
     */
    public void onToolbarItemClick(int position) {
        switch (position) {
            case 0:
                // Cookies are written to storage before leaving; NoSuchMethodError is caught so
                // runtimes lacking the call do not crash here.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }
                } catch (NoSuchMethodError error) {

                }

                // With finishOnBack false, the current original URL and lastUrl are reopened in a
                // new WAPActivity instead of finishing.
                if (finishOnBack) {
                    ((Activity) getContext()).finish();

                } else if (webView.getOriginalUrl() != null) {

                    WAPActivity.open(getContext(),
                            webView.getOriginalUrl(), lastUrl, pendingToast);
                }

                break;
            case 1:
                if (webView.canGoBack()) {
                    webView.goBack();
                }

                break;
            case 2:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            // Nothing happens when load() has never set url.
            case 3:
                if (url != null) {
                    loadWithPending(url, lastUrl, pendingToast);
                    this.firstLoad = true;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key walks WebView history unless history is locked; otherwise the event
                // goes to the default LinearLayout handling.
                if (!historyLocked && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateNavigation() {
    }

    /**
     * Public entry point for loading a URL with the same routing as clicked links, except that
     * mode 4 opens WebBookListActivity and the network is checked first.
     */
    public void openUrl(String url) {
        final String pureUrl = StringUtils.stripTokenParam(url);
        // Without a network the user is prompted and nothing is loaded or routed.
        boolean isDataAvailable = NetworkChecker.isNetworkAvailable(getContext());
        if (!isDataAvailable) {
            KJApplicationInfo.youNeedToOpenNet(getContext());
            return;
        }
        int originOpenMode = openMode;
        openMode = openModeFor(pureUrl);

        switch (openMode) {
            case 1:
                Uri uri = Uri.parse(pureUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addCategory(Intent.CATEGORY_BROWSABLE);
                it.setComponent(null);
                it.setSelector(null);
                getContext().startActivity(it);
                break;
            case 2:
                if (linkListener != null)
                    linkListener.onUrlOverride(webView, pureUrl);
                break;
            case 3:
                if (newWindowType == 1) {
                    DirectPayActivity.openForResult((Activity) getContext(), pureUrl, null,
                            null, 10000);
                } else {
                    OnlineBookStoreActivity.openBookStore((Activity) getContext(), pureUrl, null,
                            null, R.string.recent_page_book_store);
                }
                break;
            case 4:
                WebBookListActivity.open((Activity) getContext(), pureUrl,
                        null, null, R.string.recent_page_book_store);
                break;
            default:
                String strippedUrl = StringUtils.stripTokenParam(pureUrl);
                Logger.logDebug("44", strippedUrl);
                loadUrlWithHeaders(webView, strippedUrl);
                break;
        }
        // The configured mode is restored, so classification of this URL does not stick.
        openMode = originOpenMode;
    }

    @Override
    public void onRefresh() {
        boolean isDataAvailable = NetworkChecker.isNetworkAvailable(getContext());
        if (isDataAvailable) {
            webView.reload();
        } else {
            finishRefresh();
        }
        // The first tick is sent immediately; each tick schedules the next until the count passes
        // REFRESH_COUNT.
        handler.sendEmptyMessage(REFRESH_MESSAGE);
        if (refreshCallback != null)
            refreshCallback.onRefreshRequested();
    }


    /**
     * Thin horizontal bar inflated from its own layout and pinned to the top of the web panel; it
     * starts hidden.
     */
    public static class WAPProgressBar extends FrameLayout {
        ProgressBar bar;

        public WAPProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ctrl_webview_progressbar, this, true);

            bar = (ProgressBar) findViewById(R.id.progress_horizontal);
            this.setVisibility(View.GONE);
        }

        public void show() {
            animateVisibility(View.VISIBLE, 0, 1);

        }

        public void hide() {
            animateVisibility(View.GONE, 1, 0);

        }

        public void setProgress(int progress) {
            bar.setProgress(progress);
        }

        public int getProgress() {
            return bar.getProgress();
        }

        /**
         * Visibility is applied at once to both the frame and the inner bar while the 500 ms alpha
         * animation runs.
         */
        private void animateVisibility(final int flag, float from, float to) {
            AlphaAnimation anim = new AlphaAnimation(from, to);
            anim.setDuration(500);
            this.startAnimation(anim);
            this.setVisibility(flag);
            bar.setVisibility(flag);
        }

    }

    public void disableOverScroll(WebView webView)
    {

        // setOverScrollMode is called by reflection with the constant 2; any reflection failure is
        // printed and ignored, leaving the default over-scroll behaviour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            try {
                Class<WebView> webViewClass = WebView.class;
                Method method = webViewClass.getMethod("setOverScrollMode",
                        int.class);
                method.invoke(webView, 2); //设置溢出模式，2 : OVERSCROLL_NEVER
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadUrl(String url) {

        // Empty or null URLs are ignored; others are stripped of token parameters and loaded in
        // place with no routing.
        if (StringUtils.isEmpty(url) == false) {
            Logger.logDebug("11", url);
            String pureUrl = StringUtils.stripTokenParam(url);
            Logger.logDebug("22", pureUrl);
            loadUrlWithHeaders(webView, pureUrl);
        }
    }

    public void setRefreshCallBack(RefreshCallback callback) {
        refreshCallback = callback;
    }

    @SuppressLint("NewApi")
    protected void init(Context context) {
        // Every load through loadUrlWithHeaders carries this header; reload, goBack and goForward
        // do not pass through that method.
        extraHeaders.put("X-Requested-With", "IKanHotNovel");
        // The handler runs on the main looper with this view as callback, so timeout ticks and
        // handleMessage always run on the UI thread.
        handler = new Handler(context.getMainLooper(), this);
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.ctrl_wap_view, this);
        this.setOrientation(VERTICAL);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.rlyt_user);
        userEditLayout = (LinearLayout) rootView.findViewById(R.id.userEditLayout);
        divider = rootView.findViewById(R.id.divider);

        // init swipeRefrseh
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.kr_swipe_refresh_layout_circle_color,
                R.color.kr_swipe_refresh_layout_circle_color,
                R.color.kr_swipe_refresh_layout_circle_color);

        // webView init
        webView = (CustomWebView) rootView.findViewById(R.id.wap_view);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);

        findViewById(R.id.tv_edit_user).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new BookActionHelper(context).openProfileEdit();
            }
        });
        // showUserBar must be set before init runs, which is why the three-argument constructor
        // assigns it before calling init.
        divider.setVisibility(showUserBar ? View.VISIBLE : View.GONE);
        userLayout.setVisibility(showUserBar ? View.VISIBLE : View.GONE);
        wapPanel = (FrameLayout) findViewById(R.id.wap_panel);
        // The progress bar is added on top of the web panel at full width, at the panel's top
        // edge.
        progressBar = new WAPProgressBar(getContext(), null);
        wapPanel.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // setOverScrollMode
        disableOverScroll(webView);

        // setOnRefresh
        swipeLayout.setOnRefreshListener(this);

        // setWebViewTypeConfig
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setDatabasePath("/data/data/" + context.getPackageName()
                + "/app_database/");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Network images are held back until the first onPageFinished releases them.
        webSettings.setBlockNetworkImage(true);

        // Software layering and mixed content mode are set inside a NoSuchMethodError guard; mixed
        // content is only set above API 21.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            if (android.os.Build.VERSION.SDK_INT > 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

        } catch (NoSuchMethodError e) {
            // ignore
        }

        webClient = new WABWebClient();
        chromeClient = new WAPChromeClient();
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);


        // On older runtimes CookieSyncManager must be created here before toolbar item 0 calls
        // getInstance().sync().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptCookie(true);
        } else {
            CookieSyncManager.createInstance(context);
        }


        webView.requestFocus(0);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocusFromTouch();
        webView.setHorizontalScrollBarEnabled(false);


        Object receiver = new Object() {
        };

        webView.addJavascriptInterface(receiver, "onet");

        progressWheel.setVisibility(View.VISIBLE);

    }


    /**
     * Single place where in-place loads attach extraHeaders; the passed WebView is used rather
     * than the field.
     */
    private void loadUrlWithHeaders(WebView webView, String pureUrl) {
        webView.loadUrl(pureUrl, extraHeaders);
    }

    /**
     * Each tick adds one to refreshCount; from 1, ticks at about 0, 1000 and 2000 ms raise it to 4
     * and schedule another, and the tick at about 3000 ms raises it to 5 and ends the refresh.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_MESSAGE:
                refreshCount++;
                if (refreshCount <= REFRESH_COUNT) {
                    handler.sendEmptyMessageDelayed(REFRESH_MESSAGE, REFRESH_TIME);
                } else {
                    finishRefresh();
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }


    /**
     * Hides the loading wheel, then on the swipe layout's queue stops the spinner, cancels pending
     * timeout ticks and resets the counter to 1, so the next refresh starts a fresh three-second
     * window.
     */
    private void finishRefresh() {
        if (progressWheel.getVisibility() == View.VISIBLE) {
            progressWheel.setVisibility(View.GONE);
        }

        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                handler.removeMessages(REFRESH_MESSAGE);
                refreshCount = 1;
            }
        });
    }

    /**
     * Detaches this view from its parent, so it must be attached to a ViewGroup when called;
     * afterwards webView and both clients are null and the view cannot load again.
     */
    public void release() {
        ((ViewGroup) getParent()).removeView(this);
        this.removeAllViews();

        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            chromeClient = null;
            webClient = null;
        }
    }
}
