/*
 * Stores the order request's outcome in PayManager.result and moves to the next URL attempt after
 * a failure.
 */
package com.brivirix.wa5.sdk.pay;

import android.content.Context;

import com.brivirix.wa5.sdk.common.device.PrefsStore;
import com.brivirix.wa5.sdk.common.device.UrlResolver;
import com.brivirix.wa5.sdk.common.http.ResponseListener;

final class PayRequestCallback implements ResponseListener {
	final PayManager manager;
	private final Context context;

	PayRequestCallback(PayManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	public final void onError(Exception e) {
		e.printStackTrace();
		// Below 3, the attempt moves to the next index and is stored, so 1 becomes 2. At 3 or
		// more, the init list is resolved at index 4 and passed to updateUrl instead.
		if (this.manager.attempt < 3) {
			int tag = ++this.manager.attempt;
			PrefsStore.getInstance().setTag(this.context, tag);
		} else {
			UrlResolver resolver = UrlResolver.getInstance();
			Context ctx = this.context;
			String url = resolver.resolveUrl(ctx, "init", 4);
			resolver.updateUrl(ctx, url);
		}
		this.manager.result = "1007";
	}

	public final void onSuccess(Object data) {
		this.manager.result = ((String) data);
	}
}
