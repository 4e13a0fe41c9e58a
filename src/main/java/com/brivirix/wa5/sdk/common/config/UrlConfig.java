/*
 * Holds three server URL lists built from ServerSetting.serverUrl, one each for initialization,
 * order creation and order query, and returns the list that matches a request type.
 */
package com.brivirix.wa5.sdk.common.config;

import com.free.hot.novel.newversion.api.ServerSetting;

public class UrlConfig {

	private static UrlConfig instance;

	private UrlConfig() {
	}

	public static UrlConfig getInstance() {
		if (instance == null) {
			instance = new UrlConfig();
		}
		return instance;
	}

	public String[] initUrls = { 
			ServerSetting.serverUrl + "/sp/getNewUserFROmDisanfang.e?",
			ServerSetting.serverUrl + "/sp/getNewUserFROmDisanfang.e?",
			ServerSetting.serverUrl + "/sp/getNewUserFROmDisanfang.e?",
			"2017091812" };

	private String[] orderUrls = { 
			ServerSetting.serverUrl + "/createOrder.e?",
			ServerSetting.serverUrl + "/createOrder.e?",
			ServerSetting.serverUrl + "/createOrder.e?", };

	private String[] queryUrls = { 
			ServerSetting.serverUrl + "/queryOrder.e?",
			ServerSetting.serverUrl + "/queryOrder.e?",
			ServerSetting.serverUrl + "/queryOrder.e?" };

	private String[] selectedUrls;

	/**
	 * The type must match exactly, including the spelling "reqeust" used for order creation. An
	 * unknown type returns the previous selection, which is null before any match, and a null type
	 * throws NullPointerException.
	 */
	public String[] selectUrls(String type) {
		if (type.equals("init")) {
			selectedUrls = initUrls;
		} else if (type.equals("reqeust")) {
			selectedUrls = orderUrls;
		} else if (type.equals("query")) {
			selectedUrls = queryUrls;
		}
		return selectedUrls;
	}

}
