/*
 * Adds a back-navigation flag to WebView: goBack sets it and it stays set until setIsGoBack clears
 * it, so code watching page loads can tell a back step from a new load. onPageLoaded passes
 * readiness to the hosting BaseActivity.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.free.hot.os.android.ui.activity.BaseActivity;

/**
 * The web view of WapView. It remembers that the page now loading was reached by going back
 * (WapView then takes the page's kept scroll position from ScrollPositionCache) and tells its
 * screen when a page is ready.
 */
public class CustomWebView extends WebView {
	private boolean isGoBack = false;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void goBack() {
		// Set before navigation starts and never cleared in this class.
		isGoBack = true;
		super.goBack();
	}

	public boolean getIsGoBack() {
		return isGoBack;
	}

	public void setIsGoBack(boolean goBack) {
		this.isGoBack = goBack;
	}

	/** A page has loaded: the screen is told. */
	public void onPageLoaded() {
		// Outside a BaseActivity context the call does nothing.
		if (getContext() instanceof BaseActivity)
			((BaseActivity) getContext()).onPageReady();
	}
}
