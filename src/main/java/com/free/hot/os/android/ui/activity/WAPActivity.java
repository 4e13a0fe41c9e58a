/*
 * Shows a web page in a WapView, optionally with a script and a loading tip, and connects a small
 * toolbar and the back key to its navigation. The static open method checks the URL and the
 * network, then starts this activity with the URL, script and tip as extras. initData restores
 * those values from saved state, and initContent builds the layout, sets a fixed mobile user agent
 * and loads the URL if there is one. Toolbar clicks are handled 300 ms later through
 * handleMenuAction, and onResume and onPause bracket the visit with UserAnalyticsService calls.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.base.R;
import com.free.hot.os.android.model.UserAnalyticsService;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.uicontrols.WapView;
import com.free.hot.os.android.util.StringUtils;

public class WAPActivity extends BaseActivity implements View.OnClickListener
{
    
    WapView webView;
    
    String url;
    
    String jsCode;
    
    String tipText;
    
    /**
     * Created when the activity object is built and used only to delay toolbar clicks.
     */
    Handler handler = new Handler();
    
    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // Given the saved state, or on first launch the intent's extras written by open(); with no
        // url, initContent then loads nothing.
        if (savedInstanceState != null)
        {
            // getString gives null when the key is absent, and initContent then skips loading.
            url = savedInstanceState.getString("IP_WAP_URL");
            
            // The keys are absent when open got an empty script or tip, so the fields are set to
            // null instead of keeping an older value.
            if (savedInstanceState.containsKey("IP_WAP_URL_JS"))
            {
                jsCode = savedInstanceState.getString("IP_WAP_URL_JS");
            }
            else
            {
                jsCode = null;
            }
            
            if (savedInstanceState.containsKey("IP_WAP_URL_TIP"))
            {
                tipText = savedInstanceState.getString("IP_WAP_URL_TIP");
            }
            else
            {
                tipText = null;
            }
        }
    }
    
    /**
     * Returns true only when a non-empty uri was passed to startActivity while the network was
     * available; an empty uri, no network, or any thrown Exception or Error returns false.
     */
    public static boolean open(Context context, String uri, String javaScript, String loadtip)
    {
        try
        {
            if (!StringUtils.isEmpty(uri))
            {
                if (!NetworkChecker.isNetworkAvailable(context))
                {
                    // The context is cast to Activity to show the toast.
                    ToastUtil2.show((Activity)context, R.string.tips_network_unavailable);
                    return false;
                }
                
                Intent it = new Intent(context, WAPActivity.class);
                
                if (it != null)
                {
                    it.putExtra("IP_WAP_URL", uri);
                    
                    // An empty script or tip is left out of the intent, and initData then sets the
                    // matching field to null.
                    if (!StringUtils.isEmpty(javaScript))
                    {
                        it.putExtra("IP_WAP_URL_JS", javaScript);
                    }
                    
                    if (!StringUtils.isEmpty(loadtip))
                    {
                        it.putExtra("IP_WAP_URL_TIP", loadtip);
                    }
                    
                    context.startActivity(it);
                }
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        super.initContent(savedInstanceState);
        
        try
        {
            LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layoutView = (ViewGroup)inflater.inflate(R.layout.activity_easou, null);
            
            setContentView(layoutView);
            
            webView = (WapView)findViewById(R.id.wapview);
            
            webView.setUpdateTitle(true);
            
            WebSettings wset = webView.getWebView().getSettings();
            // A fixed mobile-browser user agent, set on the inner WebView's settings before any
            // page loads so that the first request already carries it.
            String ua =
                "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; meizu_m9 Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
            wset.setUserAgentString(ua);
            
            // With no URL, the view is set up but left blank.
            if (url != null) {
            	webView.load(url,jsCode,tipText);
            	webView.loadWithPending(url,jsCode,tipText);
            }
        }
        catch (Exception e)
        {
            // A setup failure is only printed, which can leave webView null; onBackKeyPressed
            // handles that case.
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPageReady()
    {
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Paired with endAnalyseUser in onPause.
        UserAnalyticsService.beginAnalyseUser(this);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        UserAnalyticsService.endAnalyseUser(this);
    }
    
    @Override
    public void onClick(final View view)
    {
        // The action runs 300 ms after the tap on the activity's Handler, keyed by the tapped
        // view's id.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handleMenuAction(view.getId());
            }
        }, 300);
    }
    
    protected void handleMenuAction(int id)
    {
        // Ids are compared with string resource ids. Backward, forward and home go to
        // WapView.onToolbarItemClick with codes 1, 2 and 3, refresh reloads the inner WebView
        // directly, and back closes the activity. Any other id does nothing.
        if (id == R.string.common_web_backward)
        {
            webView.onToolbarItemClick(1);
        }
        else if (id == R.string.common_web_forward)
        {
            webView.onToolbarItemClick(2);
        }
        else if (id == R.string.common_web_refresh)
        {
            webView.getWebView().reload();
        }
        else if (id == R.string.common_web_home)
        {
            webView.onToolbarItemClick(3);
        }
        else if (id == R.string.common_back)
        {
            this.finish();
        }
    }
    
    @Override
    protected void onBackKeyPressed()
    {
        // Back steps through the WebView history with code 1, the same code as the backward
        // toolbar item, and closes the page only when there is no history or no view.
        if (webView != null)
        {
            if (webView.getWebView().canGoBack())
            {
                webView.onToolbarItemClick(1);
            }
            else
            {
                closePage();
            }
        }
        else {
        	closePage();
        }
    }
}
