/*
 * Serializable holder for one order's parameters. The pay flow reads its getters to build the
 * signed create-order and query-order strings. Every value is plain text with no checks. A field
 * that was never set is joined into those strings as the text "null".
 */
package com.brivirix.wa5.sdk.common;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	private String partnerId;

	private String appId;

	private String appIdRaw;

	/**
	 * Signing secret that CreateOrderTask and PayManager pass to SignUtil.sign along with the
	 * parameter text. It is never placed in a request URL itself.
	 */
	private String signKey;

	private String channelNo;

	private String outTradeNo;

	/**
	 * Kept as text and joined unchanged into both the signed string and the request URL, so the
	 * caller must already apply any format the server expects.
	 */
	private String money;

	private String subject;

	private String extraParam;

	private String appName;

	private String packageName;

	private String payWay;

	private String returnUrl;

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}


	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppIdRaw(String appIdRaw) {
		this.appIdRaw = appIdRaw;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getExtraParam() {
		return extraParam;
	}

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	public void setPayWay(String payWay){
		this.payWay = payWay;
	}
	
}
