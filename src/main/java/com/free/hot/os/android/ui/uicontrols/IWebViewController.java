/*
 * Lets a web page screen take its toolbar taps both as view clicks and as a position index.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.view.View;

/**
 * A web page view with a toolbar: its items (0 close, 1 back, 2 forward, 3 home) are clicked
 * through onClick or called directly.
 */
public interface IWebViewController extends View.OnClickListener {
	void onToolbarItemClick(int position);
}
