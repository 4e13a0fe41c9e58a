package com.free.hot.os.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zh.base.AppContext;

/**
 * The app's usage and error tracking hub (a plain static class, not an Android Service): each
 * call counts one event under its name in the app's own preferences, with the time it last
 * happened. Nothing is sent anywhere.
 */
public class ReadingService {
	private static final String PREFS = "reading_service_events";

	private static SharedPreferences prefs() {
		Context context = AppContext.getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Counts one event of the given name. */
	private static synchronized void track(String event) {
		SharedPreferences sp = prefs();
		if (sp == null) {
			return;
		}
		sp.edit().putInt(event, sp.getInt(event, 0) + 1)
				.putLong(event + ".last", System.currentTimeMillis()).apply();
	}

	/** Keeps the user's latest coin count. */
	public static void updateCoin(int coin) {
		SharedPreferences sp = prefs();
		if (sp != null) {
			sp.edit().putInt("coin", coin).apply();
		}
		track("updateCoin");
	}

	public static void notifyShare() {
		track("notifyShare");
	}

	public static void onBoyVoiceSelected() {
		track("onBoyVoiceSelected");
	}

	public static void onGuideShownByScroll() {
		track("onGuideShownByScroll");
	}

	public static void onGuideShownByUser() {
		track("onGuideShownByUser");
	}

	public static void onLoginSuccess() {
		track("onLoginSuccess");
	}

	public static void onScrollAdClick() {
		track("onScrollAdClick");
	}

	public static void onShelfCollectClick() {
		track("onShelfCollectClick");
	}

	public static void onSignMoreGiftClick() {
		track("onSignMoreGiftClick");
	}

	public static void onSpeedChanged() {
		track("onSpeedChanged");
	}

	public static void onSplashAdShown() {
		track("onSplashAdShown");
	}

	public static void onSplashLogoClicked() {
		track("onSplashLogoClicked");
	}

	public static void onStyleClick() {
		track("onStyleClick");
	}

	public static void onTimer15Selected() {
		track("onTimer15Selected");
	}

	public static void onTimer30Selected() {
		track("onTimer30Selected");
	}

	public static void onTimer60Selected() {
		track("onTimer60Selected");
	}

	public static void onTimer90Selected() {
		track("onTimer90Selected");
	}

	public static void onTimerStarted() {
		track("onTimerStarted");
	}

	public static void onWomanVoiceSelected() {
		track("onWomanVoiceSelected");
	}

	public static void pauseSpeaking() {
		track("pauseSpeaking");
	}

	public static void recordDownload() {
		track("recordDownload");
	}

	public static void recordRecharge() {
		track("recordRecharge");
	}

	public static void recordTel() {
		track("recordTel");
	}

	public static void recordUserCenter() {
		track("recordUserCenter");
	}

	public static void register() {
		track("register");
	}

	public static void reportBookOffline() {
		track("reportBookOffline");
	}

	public static void reportBookProtocolError() {
		track("reportBookProtocolError");
	}

	public static void reportBookStatusError() {
		track("reportBookStatusError");
	}

	public static void reportBookTimeout() {
		track("reportBookTimeout");
	}

	public static void reportCatalogOpen() {
		track("reportCatalogOpen");
	}

	public static void reportGenericError() {
		track("reportGenericError");
	}

	public static void reportNbsOffline() {
		track("reportNbsOffline");
	}

	public static void reportNbsProtocolError() {
		track("reportNbsProtocolError");
	}

	public static void reportNbsStatusError() {
		track("reportNbsStatusError");
	}

	public static void reportNbsTimeout() {
		track("reportNbsTimeout");
	}

	public static void reportQuit() {
		track("reportQuit");
	}

	public static void reportShare() {
		track("reportShare");
	}

	public static void reportTimeout() {
		track("reportTimeout");
	}

	public static void resetPassword() {
		track("resetPassword");
	}

	public static void trackBookmark() {
		track("trackBookmark");
	}

	public static void trackBrightness() {
		track("trackBrightness");
	}

	public static void trackCharset() {
		track("trackCharset");
	}

	public static void trackChineseConvert() {
		track("trackChineseConvert");
	}

	public static void trackDayNight() {
		track("trackDayNight");
	}

	public static void trackFeedback() {
		track("trackFeedback");
	}

	public static void trackFont() {
		track("trackFont");
	}

	public static void trackGesture() {
		track("trackGesture");
	}

	public static void trackHabit() {
		track("trackHabit");
	}

	public static void trackListenStart() {
		track("trackListenStart");
	}

	public static void trackPayMode() {
		track("trackPayMode");
	}

	public static void trackPercent() {
		track("trackPercent");
	}

	public static void trackPinToStart() {
		track("trackPinToStart");
	}

	public static void trackPlugin() {
		track("trackPlugin");
	}

	public static void trackReaderMenu() {
		track("trackReaderMenu");
	}

	public static void trackRegister() {
		track("trackRegister");
	}

	public static void trackReset() {
		track("trackReset");
	}

	public static void trackRotate() {
		track("trackRotate");
	}

	public static void trackSearch() {
		track("trackSearch");
	}

	public static void trackSeniorSetting() {
		track("trackSeniorSetting");
	}

	public static void trackShare() {
		track("trackShare");
	}

	public static void trackSignin() {
		track("trackSignin");
	}

	public static void trackStoreComment() {
		track("trackStoreComment");
	}

	public static void trackStoreDownloads() {
		track("trackStoreDownloads");
	}

	public static void trackStoreRecent() {
		track("trackStoreRecent");
	}

	public static void trackStoreShelf() {
		track("trackStoreShelf");
	}

	public static void trackTools() {
		track("trackTools");
	}

	public static void trackTypeset() {
		track("trackTypeset");
	}

	public static void trackUIPage() {
		track("trackUIPage");
	}
}
