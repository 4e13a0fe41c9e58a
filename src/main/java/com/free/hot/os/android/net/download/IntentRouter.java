/*
 * Maps the flag to one fixed toast message; a null activity or a flag other than 0 to 3 shows
 * nothing, so callers may pass any flag unchecked.
 */
package com.free.hot.os.android.net.download;

import android.app.Activity;

import com.free.hot.os.android.ui.uicontrols.ToastUtil2;

/**
 * Tells the user how a flow on the partner's web pages (WoWebWap) ended, by the flag it was
 * started with: 0 chapter order, 1 bind, 2 unbind, 3 bind state query.
 */
public final class IntentRouter {
	private IntentRouter() {
	}

	public static void handleBindResult(Activity activity, int flag) {
		if (activity == null)
			return;
		switch (flag) {
		case 0:
			ToastUtil2.show(activity, "订购完成");
			break;
		case 1:
			ToastUtil2.show(activity, "绑定成功");
			break;
		case 2:
			ToastUtil2.show(activity, "已解除绑定");
			break;
		case 3:
			ToastUtil2.show(activity, "已更新绑定状态");
			break;
		default:
			break;
		}
	}
}
