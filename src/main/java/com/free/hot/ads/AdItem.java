package com.free.hot.ads;

import java.io.Serializable;

public class AdItem implements Serializable{
	private String adType;
	private int adCode;
	private String iconUrl;
	private String title;
	private String desc;
	private int priority;
	private int showCount;
	private int clickCount;
	private String extraInfo;
	private String sbId;
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public void setAdCode(int adCode) {
		this.adCode = adCode;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public int getPriority() {
		return priority;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public int getShowCount() {
		return showCount;
	}
	public void setSbId(String sbId) {
		this.sbId = sbId;
	}
	public int getClickCount() {
		return clickCount;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public String getSbId() {
		return sbId;
	}
}
