/*
 * Sends named events with string attributes to the Umeng MobclickAgent SDK through one shared
 * instance. Each track method builds a one-entry map whose key is the event name with a lowercase
 * first letter, then hands it to onEvent. The four bottom-bar methods call onEventValue instead,
 * so their int also travels as a numeric value. Both forwarders pass the application context from
 * AppContext, so callers need no Activity.
 */
package com.zh.base.thread;

import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.zh.base.AppContext;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

	/**
	 * Set once in the static block below, so getInstance returns the same object on every call.
	 */
	private static Analytics instance;
	
	private Analytics() {
	}
	
    public static Analytics getInstance(){
        return instance;
    }
    static {
    	instance = new Analytics();
    }
    
    /**
     * Forwards eventId and the caller's own map to MobclickAgent.onEvent with the application
     * context. bundle must not be null because its entries are iterated first; the attributes sent
     * are exactly the entries it holds.
     */
    public void onEvent(String eventId,HashMap<String, String> bundle){
        Bundle bb=new Bundle();
        final Map<String, String> hashMap=new HashMap<String, String>();
        for(Map.Entry<String, String> en:bundle.entrySet()){
            bb.putString(en.getKey(), en.getValue());
            hashMap.put(en.getKey(), en.getValue());
        }
        MobclickAgent.onEvent(AppContext.getContext(), eventId, bundle);
    }
    
    /**
     * Same as onEvent, but also passes intValue to MobclickAgent.onEventValue as the event's
     * numeric value next to the string attributes.
     */
    public void onEventValue(String eventId,HashMap<String, String> bundle,int intValue){
        Bundle bb=new Bundle();
        final Map<String, String> hashMap=new HashMap<String, String>();
        for(Map.Entry<String, String> en:bundle.entrySet()){
            bb.putString(en.getKey(), en.getValue());
            hashMap.put(en.getKey(), en.getValue());
        }
        MobclickAgent.onEventValue(AppContext.getContext(), eventId, bundle,intValue);
    }

    /**
     * 请求失败
     */
    public void trackRequestFailure(String url) {
        // Also writes the URL to logcat at error level under the tag "TAG", whatever the debug
        // flag, before the event is sent.
        Log.e("TAG", url);
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("requestFailure", url);
        onEvent("RequestFailure", bundle);
    }

    /**
     * 微信登录
     */
    public void trackWeixinLogin(String userId) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        // The user id is sent as the attribute value under key "weixinLogin".
        bundle.put("weixinLogin", userId);
        onEvent("WeixinLogin", bundle);
    }

    public void trackSearchBookResult(String noResult) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        // The caller's text is sent unchanged; a null value is put into the map as is.
        bundle.put("searchBookResult", noResult);
        onEvent("SearchBookResult", bundle);
    }
    
    /**
     * 推荐书搜索
     */
    public void trackSearchRecommendBook(String noResult) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        // Same one-key pattern as trackSearchBookResult, under SearchRecommendBook.
        bundle.put("searchRecommendBook", noResult);
        onEvent("SearchRecommendBook", bundle);
    }
    
    public void trackClickUserInfo(String name) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("clickUserInfo", name);
        onEvent("ClickUserInfo", bundle);
    }

    /**
     * 阅读书的统计
     */
    public void trackReadBookNames(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        // The caller decides what param holds; it is sent as the single attribute value.
        bundle.put("readBookNames", param);
        onEvent("ReadBookNames", bundle);
    }

    /**
     * 登录
     */
    public void trackLoginBy(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        // param names the login method as chosen by the caller.
        bundle.put("loginBy", param);
        onEvent("LoginBy", bundle);
    }

    /**
     * 切换榜单
     */
    public void trackClickRankingTab(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("clickRankingTab", param);
        onEvent("ClickRankingTab", bundle);
    }

    public void trackReadBookBy(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("readBookBy", param);
        onEvent("ReadBookBy", bundle);
    }

    public void trackLoginTime(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("loginTime", param);
        // The login time arrives already formatted as text; no parsing is done here.
        onEvent("LoginTime", bundle);
    }

    public void trackClickTopBar(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("clickTopBar", param);
        onEvent("ClickTopBar", bundle);
    }

    /**
     * 无网络
     */
    public void trackNoNetwork(String param) {
        // NetworkUtils calls this when an active network exists but is neither connected nor
        // connecting, passing either an empty string or its caller's message.
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("noNetwork", param);
        onEvent("NoNetwork", bundle);
    }

    /**
     * 绑定手机
     */
    public void trackBindPhoneDialog(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        // Records the caller's result for the bind-phone dialog as one attribute.
        bundle.put("bindPhoneDialog", param);
        onEvent("BindPhoneDialog", bundle);
    }

    public void trackSearchBook(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("searchBook", param);
        onEvent("SearchBook", bundle);
    }

    public void trackClickBottomBar(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("clickBottomBar", param);
        onEvent("ClickBottomBar", bundle);
    }
    /**
     * 书详情
     */
    public void trackBookDetailOperate(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("bookDetailOperate", param);
        onEvent("BookDetailOperate", bundle);
    }
    
    /**
     * 分享
     */
    public void trackShare(String param) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        // Sends the share target or result text under key "share".
        bundle.put("share", param);
        onEvent("Share", bundle);
    }

    public void trackClickRole(String current) {
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("clickRole", current);
        onEvent("ClickRole", bundle);
    }
    
    public void trackEnterBookCommentInputActivity(String param){
    	HashMap<String, String> bundle = new HashMap<String, String>();
        // Event and key names are this screen's names, with the key's first letter lowercased.
        bundle.put("enterBookCommentInputActivity", param);
        onEvent("EnterBookCommentInputActivity", bundle);
    }
    
    public void trackEnterBookCommentActivity(String param){
    	HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("enterBookCommentActivity", param);
        onEvent("EnterBookCommentActivity", bundle);
    }
    
    /**
     * 点击书架
     */
    public void trackBottomBarBookShelf(int param){
        // The int is sent twice, as a decimal string attribute and as the numeric value: param 3
        // gives {bottomBarClickBookShelf="3"} with value 3.
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("bottomBarClickBookShelf", String.valueOf(param));
        onEventValue("BottomBarClickBookShelf", bundle,param);
    }
    
    /**
     * 点击书城
     */
    public void trackBottomBarBookCity(int param){
        // Same double sending as trackBottomBarBookShelf, under BottomBarClickBookCity.
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("bottomBarClickBookCity", String.valueOf(param));
        onEventValue("BottomBarClickBookCity", bundle,param);
    }
    
    /**
     * 点击发现
     */
    public void trackBottomBarFind(int param){
        // Same double sending as trackBottomBarBookShelf, under BottomBarClickFind.
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("bottomBarClickFind", String.valueOf(param));
        onEventValue("BottomBarClickFind", bundle,param);
    }
    
    public void trackBottomBarJoke(int param){
        // Same double sending as trackBottomBarBookShelf, under BottomBarClickJoke.
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("bottomBarClickJoke", String.valueOf(param));
        onEventValue("BottomBarClickJoke", bundle,param);
    }
    
    public void trackAddBookToShelf(String bookName){
    	HashMap<String, String> bundle = new HashMap<String, String>();
        // The book name itself is the attribute value, so each distinct title shows up as its own
        // value.
        bundle.put("addBookToShelf", bookName);
        onEvent("AddBookToShelf", bundle);
    }
    
    public void trackSettingClick(String result){
    	HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("settingClickMethod", result);
        onEvent("SettingClickMethod", bundle);
    }
    
    public void trackRuteUsGuideDialog(String result){
    	HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("ruteUsGuideDialog", result);
        onEvent("RuteUsGuideDialog", bundle);
    }
    
    public void trackReadBookEnding(String result){
    	HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("readBookEnding", result);
        onEvent("ReadBookEnding", bundle);
    }

    public void trackDailyMessageDialog(String message){
        HashMap<String, String> bundle = new HashMap<String, String>();
        // The dialog's message text is sent as the attribute value.
        bundle.put("dailyMessageDialog", message);
        onEvent("DailyMessageDialog", bundle);
    }

    public void trackUserMessageClick(String click){
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("userMessageClick", click);
        onEvent("UserMessageClick", bundle);
    }
    public void trackReaderHandle(String code){
        HashMap<String, String> bundle = new HashMap<String, String>();
        // code is sent as text under key "readerHandle".
        bundle.put("readerHandle", code);
        onEvent("ReaderHandle", bundle);
    }
}
