/*
 * Serializable holder for one app version; GuideHelper's parser fills only versionCode and
 * versionName.
 */
package com.free.hot.os.android.util;

import java.io.Serializable;

/**
 * A version of the app offered by the server's version info (GetVersionInfo): its version code
 * and name, and the date, size and release notes when the server gives them.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until set.
	 */
	public int versionCode;
	/**
	 * The text fields default to empty strings, never null.
	 */
	public String versionName = "";
	public String updateDate = "";
	public String size = "";
	public String updateInfo = "";
}
