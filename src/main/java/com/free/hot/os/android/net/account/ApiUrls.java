/*
 * Holds mutable static URL strings, each derived from ServerSetting.serverUrl when the class is
 * first loaded.
 */
package com.free.hot.os.android.net.account;

import com.free.hot.novel.newversion.api.ServerSetting;

/**
 * Addresses of the legacy (NBS) API and of the mobile web pages. All are built from
 * ServerSetting.serverUrl, the server on this machine, and ServerSetting.apply() re-points them.
 * <ul>
 * <li>API: BASE_URL + "user/", "book/", "system/", "trade/" ... (NBSApiExecuter adds the module
 * name and a trailing slash); the primary, secondary, backup and alternative API addresses are the
 * same server here.</li>
 * <li>Web pages: mobileWebUrl + page path.</li>
 * </ul>
 */
public class ApiUrls {

	/**
	 * Each field below copies the String value once at class load, so assigning BASE_URL later
	 * leaves BACKUP_URL, ALT_URL and both API URLs unchanged; each must be reassigned on its own.
	 * For a serverUrl of S, all five are S/nbs/.
	 */
	public static String BASE_URL = ServerSetting.serverUrl + "/nbs/";
	public static String BACKUP_URL = BASE_URL;
	public static String ALT_URL = BASE_URL;

	public static String primaryApiUrl = BASE_URL;
	public static String secondaryApiUrl = BASE_URL;

	/** Mobile web pages, with a trailing slash. */
	public static String mobileWebUrl = ServerSetting.serverUrl + "/wap/";
	/** Mobile web pages, without the trailing slash. */
	public static String baseUrl = ServerSetting.serverUrl + "/wap";
	/** Book store pages; links that start with it open inside the app. */
	public static String bookStoreUrl = mobileWebUrl;
	/** Account pages: their token parameter is kept. */
	public static String ACCOUNT_URL = mobileWebUrl + "User/";
	/** Payment page, on which the web history is not walked back. */
	public static String NO_BACK_URL = mobileWebUrl + "User/Payway";
	/**
	 * Copies NO_BACK_URL's value at load time, so it ends in User/Payway.
	 */
	public static String specialUrl = NO_BACK_URL;

	/**
	 * Relative page paths with no leading slash, meant to follow mobileWebUrl, which already ends
	 * in a slash.
	 */
	public static String mainPagePath = "Home/Index";
	public static String secondaryPagePath = "Free/Index";
	public static String activityPagePath = "Activity/Index";
	/** Start page of the book store; "home" opens book details in the web store. */
	public static String startPage = "home";
}
