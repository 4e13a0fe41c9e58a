/*
 * Holds the current user's profile in one shared UserProfile and refreshes it through nbsApi.
 * updateProfile asks the server only when forced or when checkStatus reports the held profile as
 * stale. A successful answer replaces the profile; a failure keeps the old one.
 */
package com.free.hot.os.android.model;

import android.content.Context;

import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.net.account.ResultCallback;

/**
 * Keeps the signed-in user's profile (NBSUserInfo) as the legacy API last gave it, refreshes it
 * from the server (getuserinfo).
 */
public class UserProfileManageService {

	public interface ProfileChangedListener {
		void onProfileChanged(NBSUserInfo profile);
	}

	/** The profile of the user signed in now. */
	public static class UserProfile {
		private NBSUserInfo profile;

		/** True when the held profile is missing or older than the one the server has. */
		public boolean checkStatus(Context context) {
			return KJApplicationInfo.nbsApi != null && KJApplicationInfo.nbsApi.isUserInfoStale(profile);
		}

		/** The held profile; an empty one before the first fetch. */
		public NBSUserInfo getCurrentProfile() {
			// Builds a new empty profile on every call instead of storing one, so changes made to
			// it are lost.
			return profile != null ? profile : new NBSUserInfo();
		}
	}

	private static final UserProfile current = new UserProfile();

	public static UserProfile currentUserProfile() {
		return current;
	}

	/**
	 * Fetches the profile from the server; without force only when the held one is stale.
	 */
	public static void updateProfile(Context context, boolean force) {
		// Without force, a profile that is not stale causes no request.
		if (KJApplicationInfo.nbsApi == null || (!force && !current.checkStatus(context))) {
			return;
		}
		KJApplicationInfo.nbsApi.fetchUserInfo(context, new ResultCallback() {
			@Override
			public void onFinished(Object result) {
				// Any result that is not an NBSUserInfo, null included, leaves the profile as it
				// was.
				if (result instanceof NBSUserInfo) {
					current.profile = (NBSUserInfo) result;
				}
			}

			@Override
			public void onFailed(NBSError error) {
			}
		}, null);
	}
}
