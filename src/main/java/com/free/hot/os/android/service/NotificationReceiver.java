package com.free.hot.os.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSAdInfo;
import com.free.hot.os.android.model.nbs.NBSAdInfoSet;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import org.json.JSONObject;

/**
 * Receives the server's messages (the scrolling texts above the shelf): when it is notified it
 * fetches them again. AdRequester fetches them from the legacy API, keeps them in the store's
 * cloud message table and hands them to the listener set with setAdInfoSetListener.
 */
public class NotificationReceiver extends BroadcastReceiver {

	public interface AdInfoSetListener {
		void onAdInfoSetLoaded(NBSAdInfoSet adInfoSet);
	}

	private static AdInfoSetListener adInfoSetListener;

	public static void setAdInfoSetListener(AdInfoSetListener listener) {
		adInfoSetListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AdRequester.requestAds(context, true, true);
	}

	/** Fetches the messages of the shelf's message group. */
	public static class AdRequester {

		/** The group the shelf reads its messages under (the store's key, as the shelf gives it). */
		private static final String GROUP = "";

		/**
		 * @param force   fetch even when messages are kept already
		 * @param notify  tell the listener when the messages arrive
		 */
		public static void requestAds(Context context, boolean force, final boolean notify) {
			if (context == null || KJApplicationInfo.nbsApi == null) {
				return;
			}
			if (!force && BookDataManager.getInstance() != null) {
				NBSAdInfoSet kept = BookDataManager.getInstance().getAdInfoSet(GROUP);
				if (kept != null && kept.size() > 0) {
					if (notify && adInfoSetListener != null) {
						adInfoSetListener.onAdInfoSetLoaded(kept);
					}
					return;
				}
			}
			KJApplicationInfo.nbsApi.fetchCustomAds(context, GROUP, new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					if (!(result instanceof NBSAdInfoSet)) {
						return;
					}
					NBSAdInfoSet ads = (NBSAdInfoSet) result;
					store(ads);
					AdInfoSetListener listener = adInfoSetListener;
					if (notify && listener != null) {
						listener.onAdInfoSetLoaded(ads);
					}
				}

				@Override
				public void onFailed(NBSError error) {
				}
			});
		}

		private static void store(NBSAdInfoSet ads) {
			BookDataManager store = BookDataManager.getInstance();
			if (store == null) {
				return;
			}
			for (NBSAdInfo info : ads) {
				try {
					JSONObject json = new JSONObject();
					json.put("ctx", info.content);
					json.put("pt", info.type);
					json.put("ccu", info.goUrl);
					json.put("ce", info.extra);
					json.put("cn", info.name);
					json.put("id", String.valueOf(info.id));
					json.put("sdtm", info.startTime);
					json.put("edtm", info.endTime);
					json.put("uptm", info.updateTime);
					store.updateCloudMsg(String.valueOf(info.id), json.toString(), 0, GROUP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
