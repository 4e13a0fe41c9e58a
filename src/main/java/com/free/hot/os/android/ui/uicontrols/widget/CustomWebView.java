package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.free.hot.data.cache.list.state.ScrollPositionCache;
import com.free.hot.os.android.ui.activity.BaseActivity;

/**
 * The web view of WapView. It remembers that the page now loading was reached by going back (so
 * the page's old scroll position can be restored when it has loaded) and tells its screen when a
 * page is ready.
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
		isGoBack = true;
		super.goBack();
	}

	public boolean getIsGoBack() {
		return isGoBack;
	}

	public void setIsGoBack(boolean goBack) {
		this.isGoBack = goBack;
	}

	/** A page has loaded: a scroll position kept for it is applied, and the screen is told. */
	public void onPageLoaded() {
		int distance = ScrollPositionCache.getInstance().getScrollDistance();
		if (distance > 0) {
			scrollTo(0, distance);
			ScrollPositionCache.getInstance().reset();
		}
		if (getContext() instanceof BaseActivity)
			((BaseActivity) getContext()).onPageReady();
	}
}
