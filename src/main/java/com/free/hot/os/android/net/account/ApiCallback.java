/*
 * Sits between the request code and the caller: the methods below are the end of the chain,
 * passing a result, a failure or a cancel reason on unchanged.
 */
package com.free.hot.os.android.net.account;

import com.free.hot.os.android.model.nbs.NBSError;

/**
 * Wraps the caller's listener for one request of UserAccountApi: the reply envelope is read as in
 * ResultCallback, subclasses turn the data into the caller's result and pass it on through
 * super.onFinished / super.onFailed, which forward to the wrapped listener (null is allowed).
 */
public class ApiCallback extends ResultCallback {

	/**
	 * May be null; every callback then does nothing and the result is dropped silently.
	 */
	private final ResultListener listener;

	public ApiCallback(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFinished(Object result) {
		if (listener != null) {
			listener.onFinished(result);
		}
	}

	@Override
	public void onFailed(NBSError error) {
		if (listener != null) {
			listener.onFailed(error);
		}
	}

	@Override
	public void onCancel(int reason) {
		if (listener != null) {
			listener.onCancel(reason);
		}
	}
}
