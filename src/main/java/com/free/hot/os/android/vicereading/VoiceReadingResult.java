/*
 * Mutable holder for one integer status, read through getStatus and set through setValue.
 */
package com.free.hot.os.android.vicereading;

public class VoiceReadingResult {

	private int value;

	public VoiceReadingResult(int value) {
		super();
		this.value = value;
	}

	public int getStatus() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
