/*
 * Delayed check that reports error 1011 with the URL text "wait" when the WeChat package is not
 * installed, and does nothing if it is.
 */
package com.brivirix.wa5.sdk.pay;

import com.brivirix.wa5.sdk.common.device.InstallChecker;

final class WeixinInstallCheck implements Runnable {
	final PayManager manager;

	WeixinInstallCheck(PayManager manager) {
		this.manager = manager;
	}

	public final void run() {
		boolean b = InstallChecker.isInstalled(this.manager.context, "com.tencent.mm");
		if (!b) {
			this.manager.callback.notifyUrl("wait", false, "1011");
		}
	}
}
