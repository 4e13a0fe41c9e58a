/*
 * One object per request answers all four calls; the dialogs in this package use it so the
 * request's end, timeout or cancel also closes them.
 */
package com.free.hot.os.android.net.account;

/**
 * Watches one legacy API request: NBSApiExecuter reads getTimeout() when the request starts and
 * calls onTimeout() if no result came within that many milliseconds, asks
 * shouldCancel() before connecting, and calls onFinish() when the result is delivered.
 */
public interface ApiErrorHandler {

	int getTimeout();

	void onTimeout();

	boolean shouldCancel();

	void onFinish();
}
