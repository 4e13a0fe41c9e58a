package com.brivirix.wa5.sdk.common.config;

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
			"http://alpha.example:8000/sp/getNewUserFROmDisanfang.e?",
			"http://beta.example:8000/sp/getNewUserFROmDisanfang.e?",
			"http://gamma.example:8000/sp/getNewUserFROmDisanfang.e?",
			"2017091812" };

	private String[] orderUrls = { 
			"http://alpha.example:8000/createOrder.e?",
			"http://beta.example:8000/createOrder.e?",
			"http://gamma.example:8000/createOrder.e?", };

	private String[] queryUrls = { 
			"http://alpha.example:8000/queryOrder.e?",
			"http://beta.example:8000/queryOrder.e?",
			"http://gamma.example:8000/queryOrder.e?" };

	private String[] selectedUrls;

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
