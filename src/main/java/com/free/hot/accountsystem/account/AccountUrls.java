/*
 * Static, non-final URL strings built once at class load: the host from UrlConstants, and two SMS
 * paths appended to ServerSetting's server URL.
 */
package com.free.hot.accountsystem.account;

public class AccountUrls {

	public static String hostUrl = com.free.hot.novel.newversion.api.UrlConstants.serverUrl;
	public static String smsSendUrl = com.free.hot.novel.newversion.api.ServerSetting.serverUrl + "/hotnovel/account/sms/";
	public static String smsValidateUrl = com.free.hot.novel.newversion.api.ServerSetting.serverUrl + "/hotnovel/account/sms/validate";
}
