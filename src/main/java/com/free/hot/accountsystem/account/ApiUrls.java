package com.free.hot.accountsystem.account;

public class ApiUrls {

	public static String hostUrl = com.free.hot.novel.newversion.api.UrlConstants.serverUrl;
	public static String smsSendUrl = "http://sms.app-service.example:8031/hotnovel/account/sms/";
	public static String smsValidateUrl = "http://sms.app-service.example:8031/hotnovel/account/sms/validate";
}
