/*
 * Implemented by the screen that shows the update check; GuideHelper calls it from startCheck and
 * finishCheck.
 */
package com.free.hot.os.android.util;

/**
 * Hears the online update check: showLoading when it starts, showVersionInfo with the newer
 * version found (null when there is none).
 */
public interface UpdateCheckListener {

	void showLoading();

	void showVersionInfo(VersionInfo info);
}
