/*
 * Listener told when work starts and as its percentage of progress changes.
 */
package com.brivirix.wa5.sdk.common.progress;

public interface ProgressListener {

	void onStart();

	void onProgress(int percent);

}
