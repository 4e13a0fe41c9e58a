/*
 * Callback pair for HttpClient2; onSuccess receives a String body or a redirect location.
 */
package com.brivirix.wa5.sdk.common.http;

public interface ResponseListener {

	void onSuccess(Object data);

	void onError(Exception e);
}
