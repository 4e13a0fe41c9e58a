/*
 * Checked exception that carries only a detail message.
 */
package com.brivirix.wa5.sdk.common;

public class SdkException extends Exception {


	public SdkException(String detailMessage) {
		super(detailMessage);
	}

}
