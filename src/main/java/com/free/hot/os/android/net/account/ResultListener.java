/*
 * Declares the callbacks a legacy request reports through; ResultCallback supplies envelope
 * parsing and empty defaults.
 */
package com.free.hot.os.android.net.account;

import com.free.hot.os.android.model.nbs.NBSError;

/**
 * Receives the outcome of a legacy API request from NBSApiExecuter: OnParse gets the reply text,
 * onBinaryStream a binary reply, onFailed the error, onCancel a cancelled request. onFinished carries
 * the result a parser made of the reply.
 */
public interface ResultListener {

	/**
	 * Receives the raw reply; the implementation decides whether onFinished or onFailed follows.
	 */
	void OnParse(Object data);

	void onFinished(Object result);

	void onFailed(NBSError error);

	void onCancel(int reason);

	void onBinaryStream(Object stream);
}
