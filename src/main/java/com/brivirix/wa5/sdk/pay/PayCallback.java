/*
 * Receives pay outcomes; notifyUrl carries either a query URL or a null URL with an error code in
 * msg.
 */
package com.brivirix.wa5.sdk.pay;

import com.brivirix.wa5.sdk.PayResult;

public interface PayCallback {
	void notifyUrl(String url, boolean checkInstalled, String msg);
	void notifyResult(PayResult result);
	void notifyClosed();
}
