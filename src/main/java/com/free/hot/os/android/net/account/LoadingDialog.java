/*
 * Plays both parts at once, as a spinner on screen and as the request's watcher. Closing goes
 * through dismissSafely, so a timeout, a finish or a manual hide may all happen in any order
 * without error. Cancelling sets a flag the request reads before connecting.
 */
package com.free.hot.os.android.net.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Waiting dialog for a request. As the request's ApiErrorHandler it closes when the result arrives
 * or the timeout passes, and a cancelled dialog cancels a request that has not connected yet.
 */
public class LoadingDialog extends ProgressDialog implements ApiErrorHandler {

	/** Default time to wait for a result, in milliseconds. */
	private static final int DEFAULT_TIMEOUT = 30000;

	/**
	 * Fixed for the dialog's life. The two-argument constructor uses 30000, which is 30 seconds.
	 */
	private final int timeout;
	/**
	 * Volatile so a cancel set by the listener is seen at once by a thread that calls
	 * shouldCancel. Nothing resets it, so it stays true for this dialog's life.
	 */
	private volatile boolean cancelled;

	public LoadingDialog(Context context, boolean cancelable) {
		this(context, DEFAULT_TIMEOUT, cancelable);
	}

	public LoadingDialog(Context context, int timeout, boolean cancelable) {
		super(context);
		this.timeout = timeout;
		setIndeterminate(true);
		setCancelable(cancelable);
		// Only the back key cancels, and only when cancelable is true; a touch outside never does.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
			}
		});
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setLoadingText(String text) {
		setMessage(text);
	}

	public void showLoading() {
		show();
	}

	public void hideLoading() {
		dismissSafely();
	}

	public void dismissLoading() {
		dismissSafely();
	}

	public boolean isShowingLoading() {
		return isShowing();
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public void onTimeout() {
		dismissSafely();
	}

	@Override
	public boolean shouldCancel() {
		return cancelled;
	}

	@Override
	public void onFinish() {
		dismissSafely();
	}

	private void dismissSafely() {
		// The isShowing check makes a second close do nothing, and the catch covers a window that
		// went away with its activity.
		try {
			if (isShowing()) {
				dismiss();
			}
		} catch (Exception e) {
			// the window may already be gone with its activity
		}
	}
}
