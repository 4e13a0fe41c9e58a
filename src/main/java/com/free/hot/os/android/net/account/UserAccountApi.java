/*
 * Wraps the book-store server's HTTP operations for the reader app: logins, account and profile
 * calls, bookshelf sync, volume and chapter downloads, payments, promotions, and the web-page URLs
 * the UI opens with the session attached. Most requests start from buildBaseParams and
 * buildHeaders, get an operation name in "op", and go through a fresh NBSApiExecuter to an
 * endpoint group such as "user", "book" or "trade". An anonymous ApiCallback parses the JSON array
 * reply and passes a typed result to the caller's listener. The loginInfo field is the shared
 * session: login callbacks write the token, user name and mode into it and persist it through
 * syncLoginInfo, later requests read the token through getToken, and many failure handlers null it
 * through clearTokenOnError when the server reports code -1. The guarded calls check the session
 * first and return silently, without a request, when that check fails, so a login (autoLogin or an
 * explicit one) has to come first.
 */
package com.free.hot.os.android.net.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileStorage;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.channel.ChannelConfig;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.FeedbackBean;
import com.free.hot.os.android.model.data.MemberConfigModel;
import com.free.hot.os.android.model.data.NewComerTask;
import com.free.hot.os.android.model.data.OneShareInfo;
import com.free.hot.os.android.model.data.OneShareUtil;
import com.free.hot.os.android.model.data.SignInfo;
import com.free.hot.os.android.model.domain.ThirdPartyLoginInfo;
import com.free.hot.os.android.model.nbs.NBSAdInfo;
import com.free.hot.os.android.model.nbs.NBSAdInfoSet;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookPaymentInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSChapterBatchListInfo;
import com.free.hot.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.net.charge.BookRemainInfo;
import com.free.hot.os.android.reader.loader.DownloadManager2;
import com.free.hot.os.android.net.download.DownloadTask;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.RequestHelper;
import com.free.hot.os.android.net.recharge.RechargeConfig;
import com.free.hot.os.android.net.recharge.RechargeOrder;
import com.free.hot.os.android.net.recharge.sms.SMSChargingActivity;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ToastUtil;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.DeviceInfo;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zh.base.thread.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own session state, so login results are seen only by code that shares
 * this instance; buildSearchUrl reads the token from KJApplicationInfo.nbsApi instead of from
 * this.
 */
public final class UserAccountApi {
	/**
	 * Starts from a freshly constructed NBSLoginInfo; the session fields are filled by a later
	 * login or by setLoginInfo.
	 */
	public UserAccountApi() {
		this(new NBSLoginInfo());
		
	}

	public UserAccountApi(NBSLoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
	
	/**
	 * Replaces the session object as a whole; neither the loggingIn flag nor the download
	 * directory is touched.
	 */
	public void setLoginInfo(NBSLoginInfo loginInfo){
		this.loginInfo = loginInfo;
	}

	/**
	 * Session state shared by every request builder and login callback. The token is read by
	 * buildBaseParams and the URL builders, and login callbacks overwrite the token, user name and
	 * mode in place before persisting. Most accessors dereference it directly, so it must not be
	 * null when they run; only getToken and syncLoginInfo check for null.
	 */
	private NBSLoginInfo loginInfo;
	/**
	 * Cached profile object; updateUserInfo and changePassword copy edited fields into it only
	 * when it is non-null.
	 */
	private NBSUserInfo userInfo;
	/**
	 * Set true just before a login or register request is sent and reset in both the finish and
	 * fail callbacks; autoLogin reads it through isLoggingIn so a second login is not started
	 * while one is in flight.
	 */
	private boolean loggingIn;
	
	public String getToken() {
		
		// Three-step fallback: the in-memory token, then the token of the login BookDataManager
		// has saved, then the empty string. Example: after clearTokenOnError nulls the in-memory
		// token, this still returns the saved token for as long as the stored login keeps one.
		String token = loginInfo == null ?"":loginInfo.token ;
		if(TextUtils.isEmpty(token) && BookDataManager.getInstance()!=null){
			NBSLoginInfo localLoginInfo = BookDataManager.getInstance().loadLogin();
			
			if(localLoginInfo!=null){
				token = localLoginInfo.token;
			}
			
		}
		
		// Never returns null, so callers can pass the result straight to URLEncoder.encode.
		return TextUtils.isEmpty(token) ? "" : token;
	}

	/**
	 * fetchUserInfo fills userID from the server's uid field, and autoLogin copies it from the
	 * saved login.
	 */
	public String getUserId() {
		return loginInfo.userID;
	}

	public String getUserName() {
		return loginInfo.userName != null ? loginInfo.userName : null;
	}

	public boolean isLoggingIn() {
		return loggingIn;
	}

	/**
	 * isLogin, isDeviceLogin and isAccountLogin delegate to NBSLoginInfo. The device/account split
	 * decides which guarded calls run and whether the URL builders send lw=dl or lw=ul.
	 */
	public boolean isLogin() {
		return loginInfo.isLogin();
	}

	public boolean isDeviceLogin() {
		return loginInfo.isDeviceLogin();
	}

	public boolean isAccountLogin() {
		return loginInfo.isAccountLogin();
	}

	/** True when the signed-in user's stored profile has member days left. */
	public boolean isVipUser() {
		// Reads the profile stored in AppSettings, not the userInfo field. A missing profile, or a
		// vipday of zero or less, counts as not a member.
		NBSUserInfo info = AppSettings.getInstance().getUserInfo();
		return info != null && info.vipday > 0;
	}

	/** True when the reader is in night mode. */
	public boolean isNightMode() {
		// Guards against the settings object not being loaded yet; null settings count as day
		// mode.
		return KJApplicationInfo.setting != null
				&& KJApplicationInfo.setting.common.readingMode == com.free.hot.core.cache.settings.DocSetting.READING_MODE_NIGHT;
	}

	/**
	 * Compares the profile's modified time with the one the last login recorded. A null user gives
	 * true. Without a BookDataManager, a non-null user gives false. An empty profile time gives
	 * true, an empty login time gives false, differing times give true and equal times give false.
	 * Example: profile time "A" against login time "B" gives true. When the manager exists, the
	 * profile's name is also overwritten with the session user name as a side effect.
	 */
	public boolean isUserInfoStale(NBSUserInfo user) {
		boolean stale = true;
		if (user != null) {
			BookDataManager dm = BookDataManager.getInstance();
			if (dm != null) {
				user.name = loginInfo.userName;
				if (StringUtils.isEmpty(user.userInfoModifiedTime)) {
					return stale;
				}

				if (StringUtils.isEmpty(loginInfo.getUserInfoMotdifiedTime())) {
					return false;
				}

				if (!user.userInfoModifiedTime.equals(loginInfo.getUserInfoMotdifiedTime())) {
					return stale;
				}
			}

			stale = false;
		}

		return stale;
	}

	public NBSLoginInfo getLoginInfo(){
		return loginInfo;
	}

	/**
	 * Plain prefix test against the primary API base, so URLs on the secondary base or the mobile
	 * web base return false.
	 */
	public boolean isApiUrl(String url) {
		return url != null && url.startsWith(ApiUrls.primaryApiUrl);
	}

	/**
	 * Points BookDataManager's shared download folder at a per-user subfolder and creates it when
	 * it is missing. Example: baseDir "/sdcard/app" and userName "reader1" give
	 * "/sdcard/app/reader1". An empty or null user name leaves the folder unchanged.
	 */
	public void setDownloadDir(String baseDir, String userName) {
		if (!StringUtils.isEmpty(userName)) {
			BookDataManager.downloadsDir= baseDir+"/"+userName;
			if (!FileStorage.exists(BookDataManager.downloadsDir)) {
				FileStorage.mkdirs(BookDataManager.downloadsDir);
			}
		}
	}

	/**
	 * Returns null unless the session is logged in, the volume and its id exist and a token is
	 * given. Volumes with downloadType 1 also need an account login, while every other type works
	 * with a device login as well.
	 */
	public String getBookDownloadUrl(String token, final NBSBookVolume volume) {
		String downloadUrl = null;
		// 只有自己购买的书，登陆账户才能下载
		final boolean downLoadFlag = loginInfo.isLogin() && volume != null && volume.id != null && token != null
				&& ((volume.downloadType == 1 && isAccountLogin()) || volume.downloadType != 1);
		if (downLoadFlag) {
			HashMap<String, String> params = buildBaseParams(true);

			params.put("op", "downloadbookcdn");
			params.put("vid", volume.id);
			params.put("ak", "tkr_android");
			// The passed token is only inspected here for the pst=completed marker; the tk value
			// actually sent is the one buildBaseParams took from getToken.
			if (token.contains("pst=completed")) {
				params.put("pst", "completed");
			}

			// No executer is used here; the built URL is returned for the caller to use.
			downloadUrl = RequestHelper.buildUrl(ApiUrls.primaryApiUrl + "book/", params);
		}

		return downloadUrl;
	}

	// 第三方账号登陆
	public void loginThirdParty(Context context, ThirdPartyLoginInfo thirdParthInfo, final ResultListener listener) {
	}

	// 设备帐号登陆
	public void loginDeviceToken(Context context, String deviceToken, final ResultListener listener) {
		// Does nothing when a session already exists. Sends op login with lw dl and the device
		// token to the system endpoint. On success, the first reply object supplies the new token
		// and login mode and, when present, the user name, book-store version and profile time;
		// these are written into loginInfo and saved.
		if (loginInfo.isLogin())
			return;

		loggingIn = true;
		final String baseDir = BookDataManager.getRootDir();
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(false);
		params.put("op", "login");
		params.put("lw", "dl");
		params.put("tk", deviceToken);
		params.put("ak", "tkr_android");
		params.put("dt", "");
		String cid = ChannelConfig.getChannelId(context);
		params.put("cid", cid);

		// A new executer per request; apart from loginInfo, nothing carries over between calls.
		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsync("system", params, headers, new ApiCallback(listener) {
			
			@Override
			public void onFinished(Object result) {

				try {
					// Name and password are wiped before parsing, so a device login keeps no
					// account credentials from an earlier session; un in the reply, when present,
					// refills the name.
					loginInfo.password = loginInfo.userName = null;
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						loginInfo.token = json.getString("tk");
						// getString throws when lw is absent. That lands in the empty catch and
						// skips the remaining fields and the save, leaving the token just written
						// in memory but unsaved. An empty lw means device mode, and any value
						// other than dl (ignoring case) means account mode.
						String loginWay = json.getString("lw");
						if (StringUtils.isEmpty(loginWay))
							loginInfo.isDeviceLoginMode = true;
						else
							loginInfo.isDeviceLoginMode = loginWay.equalsIgnoreCase("dl");
						if (json.has("un")) {
							loginInfo.userName = json.getString("un");
							setDownloadDir(baseDir, loginInfo.userName);
						}

						if (json.has("bsrv")) {
							loginInfo.bookStoreVersion = json.getString("bsrv");
						}
						
						if(json.has("ufut")){
							loginInfo.setUserInfoMotdifiedTime(json.getString("ufut"));
						}
						
						syncLoginInfo();
					}
				} catch (Exception e) {
				}
				// Runs whether or not parsing succeeded, so the listener receives the raw reply
				// through super.onFinished even when nothing was stored.
				loggingIn = false;
				super.onFinished(result);
			}

			@Override
			public void onFailed(NBSError error) {
				loggingIn = false;
				super.onFailed(error);
			}
		});
	}
	
	/**
	 * Registers only when the current session is a device login; registerAccount is the
	 * counterpart gated on account login. Both are silent no-ops otherwise, and the listener is
	 * not called.
	 */
	public void registerDeviceAccount(Context context, NBSUserInfo user, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		if (loginInfo.isDeviceLogin()) {
			doRegister(context, user, listener, errorHandler);
		}
	}

	public void registerAccount(Context context, NBSUserInfo user, final ResultListener listener, ApiErrorHandler errorHandler) {
		if (isAccountLogin()) {
			doRegister(context, user, listener, errorHandler);
		}
	}

	/**
	 * Needs a user with a name and a password; without them, nothing is sent and the listener is
	 * not called. The current session token goes along as tk. On success, the session switches to
	 * account mode with the submitted credentials and the token from the reply. Email is sent only
	 * when non-empty.
	 */
	private void doRegister(Context context, final NBSUserInfo user, final ResultListener listener, ApiErrorHandler errorHandler) {
		if (user == null || user.name == null || user.password == null)
			return;
		final String baseDir = BookDataManager.getRootDir();
		loggingIn = true;
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(false);
		params.put("ak", "tkr_android");
		params.put("op", "register");
		params.put("tk", loginInfo.token);
		params.put("un", user.name);
		params.put("pw", user.password);
		if (!StringUtils.isEmpty(user.email)) {
			params.put("eml", user.email);
		}

		params.put("dt", "");
		String cid = ChannelConfig.getChannelId(context);
		params.put("cid", cid);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		// requestAsyncWithCallback, unlike requestAsync, also takes the ApiErrorHandler the caller
		// passed in.
		executer.requestAsyncWithCallback("user", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						loginInfo.userName = user.name;
						loginInfo.password = user.password;
						loginInfo.token = json.getString("tk");
						loginInfo.isDeviceLoginMode = false;
						setDownloadDir(baseDir, loginInfo.userName);
						syncLoginInfo();
					}
				} catch (Exception e) {
				}
				loggingIn = false;
				super.onFinished(result);
			}

			@Override
			public void onFailed(NBSError error) {
				loggingIn = false;
				super.onFailed(error);
			}
		}, errorHandler);
	}

	/**
	 * Re-validates a saved account token (op login, lw ul) without credentials; a null token
	 * returns before loggingIn is touched. The reply's token replaces the session token and the
	 * session is marked account mode; un, bsrv and ufut are copied when present.
	 */
	public void loginAccountToken(Context context, String token, final ResultListener listener) {
		if (token == null)
			return;

		loggingIn = true;
		final String baseDir = BookDataManager.getRootDir();
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(false);
		params.put("ak", "tkr_android");
		params.put("op", "login");
		params.put("lw", "ul");
		params.put("tk", token);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsync("system", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {

				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						loginInfo.token = json.getString("tk");
						loginInfo.isDeviceLoginMode = false;
						if (json.has("un")) {
							loginInfo.userName = json.getString("un");
							setDownloadDir(baseDir, loginInfo.userName);
						}

						if (json.has("bsrv")) {
							loginInfo.bookStoreVersion = json.getString("bsrv");
						}

						if(json.has("ufut")){
							loginInfo.setUserInfoMotdifiedTime(json.getString("ufut"));
						}
						
						syncLoginInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loggingIn = false;
				super.onFinished(result);
			}

			@Override
			public void onFailed(NBSError error) {
				loggingIn = false;
				super.onFailed(error);
			}
		});
	}

	public void loginByPassword(Context context, String userName, String password, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		// No guard here, unlike reloginWithPassword: the request is sent even for a device session
		// or null credentials.
		submitAccountLogin(context, userName, password, listener, errorHandler);
	}

	public void reloginWithPassword(Context context, final String userName, final String password, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		// Runs only for a session already in account mode and with both credentials given.
		if (!isAccountLogin() || userName == null || password == null)
			return;

		submitAccountLogin(context, userName, password, listener, errorHandler);
	}

	/**
	 * Sends the current session token (tk) alongside the credentials. On success, the submitted
	 * name and password, not values from the reply, are stored with the returned token, and the
	 * session switches to account mode before saving. bsrv and ufut are not read on this path.
	 */
	private void submitAccountLogin(Context context, final String userName, final String password, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		loggingIn = true;
		final String baseDir = BookDataManager.getRootDir();
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(false);

		params.put("ak", "tkr_android");
		params.put("op", "login");
		params.put("lw", "ul");
		params.put("un", userName);// 用户名
		params.put("pw", password); // 密码
		params.put("tk", loginInfo.token); // 设备令牌
		params.put("dt", "");
		String cid = ChannelConfig.getChannelId(context);
		params.put("cid", cid);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("system", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {

				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						loginInfo.userName = userName;
						loginInfo.password = password;
						loginInfo.token = json.getString("tk");
						loginInfo.isDeviceLoginMode = false;
						setDownloadDir(baseDir, loginInfo.userName);
						syncLoginInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loggingIn = false;
				super.onFinished(result);
			}

			@Override
			public void onFailed(NBSError error) {
				loggingIn = false;
				super.onFailed(error);
			}
		}, errorHandler);
	}

	/**
	 * Credential login that also reports device details (device id, OS release, brand, device
	 * name, screen resolution, MAC value and, when readable, the phone number) and sends no
	 * session token. It returns at once when a session already exists. autoLogin falls back to it
	 * when a saved account token is rejected or missing.
	 */
	public void loginWithImei(Context context, String userName, String password, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		if (loginInfo.isLogin())
			return;
		final String baseDir = BookDataManager.getRootDir();
		loggingIn = true;
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(false);
		String deviceId = DeviceInfo.getDeviceId2(context);

		params.put("ak", "tkr_android");
		params.put("op", "login");
		// A null device id omits imei instead of sending a null value.
		if (deviceId != null) {
			params.put("imei", deviceId);
		}
		params.put("os", "Android");
		params.put("osv", android.os.Build.VERSION.RELEASE);
		params.put("dp", "mob");
		params.put("br", android.os.Build.BRAND);
		params.put("mod", android.os.Build.DEVICE);

		params.put("res", DeviceInfo.getScreenResolution(context));
		params.put("mac", DeviceInfo.getMacAddress3(context));

		params.put("un", userName);
		params.put("pw", password);
		params.put("lw", "ul");

		String phoneNum = DeviceInfo.getPhoneNumber(context);
		// mob is sent only for a non-empty number; a null or empty result leaves it out.
		if (null != phoneNum && phoneNum.length() > 0) {
			params.put("mob", phoneNum);
		}

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsync("system", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {

				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						loginInfo.userName = userName;
						loginInfo.password = password;
						loginInfo.token = json.getString("tk");
						loginInfo.isDeviceLoginMode = false;
						if (json.has("bsrv")) {
							loginInfo.bookStoreVersion = json.getString("bsrv");
						}

						if (json.has("ufut")) {
							loginInfo.setUserInfoMotdifiedTime(json.getString("ufut"));
						}

						// The stored name and password come from the arguments, not from the
						// reply.
						setDownloadDir(baseDir, loginInfo.userName);
						syncLoginInfo();
					}
				} catch (Exception e) {
				}
				loggingIn = false;
				super.onFinished(result);
			}

			@Override
			public void onFailed(NBSError error) {
				loggingIn = false;
				super.onFailed(error);
			}
		});
	}

	/**
	 * Asks the user endpoint for a suggested user name and hands the listener the un string. An
	 * empty or missing first object, or any parse error, is reported as onFailed with error code 0
	 * instead.
	 */
	public void fetchDefaultUserName(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		if (!loginInfo.isLogin())
			return;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getdefaultusername");
		params.put("ak", "tkr_android");

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("user", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json.length() > 0) {
							String userName = json.getString("un");
							super.onFinished(userName);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached only when no name was delivered above; the early return keeps the
				// listener from getting both callbacks.
				super.onFailed(NBSError.fromErrCode(0));
			}

			@Override
			public void onFailed(NBSError error) {

				// This override does not call super.onFailed; its only effect is clearing the
				// token when the code is -1.
				if (!ListUtil.isInvalid(error)) {
					clearTokenOnError(context, error.errCode);
				}
			}

		}, errorHandler);
	}

	/**
	 * Account mode only. Builds an NBSUserInfo from the first reply object and also updates the
	 * session: userID from uid, registration time from ctm, the user name and profile time, the
	 * saved phone from mob, and the download folder. The session is then persisted.
	 */
	public void fetchUserInfo(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		if (!loginInfo.isAccountLogin())
			return;
		final String baseDir = BookDataManager.getRootDir();

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("ak", "tkr_android");
		params.put("op", "getuserinfo");

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("user", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					NBSUserInfo info = new NBSUserInfo();
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						// Without un, the listener receives an empty NBSUserInfo rather than a
						// failure. The eight reads that start here are mandatory: if any key is
						// missing, the JSONException jumps to the catch, nothing is saved, and the
						// listener gets onFailed with code 0.
						if (json != null && json.has("un")) {
							info.name = json.getString("un");
							info.avatar = json.getString("ic");
							info.vip = json.getString("ulv");
							info.isSign = json.getInt("issn");
							info.userInfoModifiedTime = json.getString("ufut");
							info.nickName = json.getString("on");
							info.email = json.getString("eml");
							info.sex = json.getString("sex");

							if (json.has("mob")) {
								info.mobile = json.getString("mob");
							}

							if (json.has("bindmob")) {
								info.bindmod = json.getInt("bindmob");
							}
							if (json.has("uva")) {
								info.unValue = json.getString("uva");
							}

							// vipday stays at its default unless ulvr is present.
							if (json.has("ulvr"))
								info.vipday = json.getInt("ulvr");

							if (json.has("ctm")) {
								info.userRegesterTime = json.getString("ctm");
								loginInfo.userRegestTime = info.userRegesterTime;
							}

							if (json.has("mob")) {
								BookDataManager.savePhone(context, json.getString("mob"));
							}
							if (json.has("ulve"))
								info.memberUnuselessTime = json.getString("ulve");
							if (json.has("uid"))
								loginInfo.userID = json.getString("uid");
							// The whole reply object is also kept as text, next to the parsed
							// fields.
							info.jsonData = json.toString();

							loginInfo.userName = info.name;
							loginInfo.setUserInfoMotdifiedTime(info.userInfoModifiedTime);
							setDownloadDir(baseDir, loginInfo.userName);
							syncLoginInfo();

						}
					}

					super.onFinished(info);
				} catch (Exception e) {
					e.printStackTrace();
					super.onFailed(NBSError.fromErrCode(0));
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (!ListUtil.isInvalid(error)) {
					clearTokenOnError(context, error.errCode);
				}
			}

		}, errorHandler);
	}

	/**
	 * Sends only the non-empty fields among email, nickname, avatar and sex, so this call cannot
	 * clear a field. A null info or a non-account session returns without a request.
	 */
	public void updateUserInfo(Context context, final NBSUserInfo info, final ResultListener listener) {
		if (!loginInfo.isAccountLogin())
			return;

		if (info == null)
			return;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("ak", "tkr_android");
		params.put("op", "updateuserinfo");
		if (info.email != null && info.email.length() > 0)
			params.put("eml", info.email);
		if (!StringUtils.isEmpty(info.nickName)) {
			params.put("on", info.nickName);
		}

		if (!StringUtils.isEmpty(info.avatar)) {
			params.put("ic", info.avatar);
		}
		if (!StringUtils.isEmpty(info.sex)) {
			params.put("sex", info.sex);
		}
		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsync("user", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					// The listener is notified before the cached profile is updated. The cache
					// copies email, nickname and avatar from the argument even when those were
					// empty and not sent.
					super.onFinished(result);
					if (userInfo != null) {
						userInfo.email = info.email;
						userInfo.nickName = info.nickName;
						userInfo.avatar = info.avatar;
					}

				} catch (Exception e) {
					e.printStackTrace();
					super.onFailed(NBSError.fromErrCode(0));
				}

			}

			@Override
			public void onFailed(NBSError error) {
				if (!ListUtil.isInvalid(error)) {
					clearTokenOnError(context, error.errCode);
				}
			}

		});
	}

	public void changePassword(Context context, String oldPassword, String newPassword, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		// Account mode only. A new password that StringUtils.isLongerThan(…, 5) rejects also
		// returns silently. On success the listener gets the string "1", and the new password is
		// written into the session and saved, so later password relogins use it.
		if (!loginInfo.isAccountLogin())
			return;

		if (!StringUtils.isLongerThan(newPassword, 5)) {
			// 密码太短不能修改
			return;
		}

		HashMap<String, String> headers = buildHeaders(context);
		// Built without the token in the base parameters; tk is taken straight from
		// loginInfo.token, so getToken's fallback to the stored token does not apply here.
		HashMap<String, String> params = buildBaseParams(false);

		params.put("ak", "tkr_android");
		params.put("op", "changepassword");
		params.put("tk", loginInfo.token);
		params.put("un", loginInfo.userName);
		params.put("opw", oldPassword);
		params.put("npw", newPassword);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("user", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				super.onFinished("1");
				if (userInfo != null)
					userInfo.password = newPassword;
				loginInfo.password = newPassword;
				syncLoginInfo();
			}

			@Override
			public void onFailed(NBSError error) {
				if (!ListUtil.isInvalid(error)) {
					super.onFailed(error);
				}
			}

		}, errorHandler);
	}

	/**
	 * Reads ramt and rpot into cashBalance and couponBalance when present; absent keys leave the
	 * defaults of a new NBSUserInfo. ak is not put again here because buildBaseParams already adds
	 * it.
	 */
	public void fetchAccountInfo(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		if (!loginInfo.isAccountLogin())
			return;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getuseraccountinfo");

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("user", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					NBSUserInfo info = new NBSUserInfo();
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json != null) {
							if (json.has("ramt"))
								info.cashBalance = json.getInt("ramt");
							if (json.has("rpot"))
								info.couponBalance = json.getInt("rpot");
						}
					}

					super.onFinished(info);
				} catch (Exception e) {
					e.printStackTrace();
					super.onFailed(NBSError.fromErrCode(0));
				}
			}

			// Empty override: request failures reach neither the listener nor clearTokenOnError.
			@Override
			public void onFailed(NBSError error) {
			}

		}, errorHandler);
	}

	/**
	 * Loads the ad set for one position id from the category endpoint; a null or empty psid
	 * returns without a request.
	 */
	public void fetchCustomAds(Context context, String psid, final ResultListener listener) {
		if (psid == null || psid.length() == 0)
			return;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("ak", "tkr_android");
		params.put("op", "getcustomcontent");
		params.put("psid", psid);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsync("category", params, headers, new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				NBSAdInfoSet ads = new NBSAdInfoSet();

				JSONArray array = (JSONArray) result;
				for (int i = 0; i < array.length(); i++) {
					// The try sits inside the loop, so an element with a missing field is skipped
					// and the rest are still collected; the listener then receives the set, which
					// may be empty.
					try {
						JSONObject json = array.getJSONObject(i);
						if (json.length() > 0) {
							NBSAdInfo info = new NBSAdInfo(json.getString("ctx"), json.getString("pt"), json.getString("ccu"),
									json.getString("ce"), json.getString("cn"), json.getLong("id"), json.getString("sdtm"),
									json.getString("edtm"), json.getString("uptm"));
							ads.add(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				super.onFinished(ads);
			}

			@Override
			public void onFailed(NBSError error) {
				if (!ListUtil.isInvalid(error)) {
					clearTokenOnError(context, error.errCode);
				}

			}

		});
	}

	public boolean downloadBookVolume(final Context context, NBSBookInfo bookInfo, NBSBookVolume volume) {
		// Downloads one whole volume. It fetches the volume's download URL with fetchSync on the
		// calling thread, then queues a DownloadTask into the per-user folder and shows a toast
		// saying whether the task was added or already queued.
		Logger.logTaggedInfo("下载全本---","downloadBookVol-1-->>" + (!loginInfo.isLogin()) + " " + (bookInfo == null) + " "
				+ (bookInfo == null ? null : bookInfo.id) + " " + (volume == null) + " " + (volume == null ? null : volume.id));
		if (!loginInfo.isLogin() || bookInfo == null || bookInfo.id == null || volume == null || volume.id == null)
			return false;

		Logger.logTaggedInfo("下载全本---", "downloadBookVol-2--");

		try {
			HashMap<String, String> params = buildBaseParams(true);
			params.put("op", "downloadbookcdn");
			params.put("vid", volume.id);
			params.put("ak", "tkr_android");
			// The executer is built on the application context with an extra true flag. The token
			// comes from buildBaseParams; no headers go with this lookup, but buildHeaders output
			// is attached to the task as connection parameters below.
			NBSApiExecuter nbsApi = new NBSApiExecuter(KJApplicationInfo.appContext, true);
			String volumeUrl = (String) nbsApi.fetchSync("book", params, null).getData();
			volumeUrl = RequestHelper.normalizeUrl(volumeUrl);
			volumeUrl = nbsApi.encodeFileUrl(volumeUrl);

			String path = buildDownloadPath(context, volume.name, volume.extName);
			DownloadTask task = new DownloadTask(volumeUrl, path, volume.name);
			DownloadManager2 downloadManger = DownloadManager2.getInstance();
			// The volume records its book and becomes the task tag, so the book can be reached
			// from the task.
			volume.owner = bookInfo;
			task.tag = volume;
			task.setConnParams(new JSONObject(buildHeaders(context)));

			if (downloadManger.addTask(task)) {
				downloadManger.start();
				ToastUtil.makeText(context, context.getString(R.string.search_page_add_download_task), 1000).show();
			} else {
				ToastUtil.makeText(context, context.getString(R.string.search_page_download_task_exist), 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// false comes back on every path, including after a task is queued; the toasts are the
		// only sign of success.
		return false;
	}

	/**
	 * Creates the download folder if needed and builds dir/name.ext. The extension is lower-cased
	 * with a dot added, and a missing one becomes .txt. Example: name "Vol. 1: Start" with
	 * extension "EPUB" gives dir + "/Vol1Start.epub".
	 */
	private String buildDownloadPath(Context context, String volumeName, String extName) {
		BookDataManager dm = BookDataManager.getInstance();
		String dir = BookDataManager.getDownloadsDir();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		if (extName == null || extName.length() == 0) {
			extName = ".txt";
		} else {
			extName = "." + extName.toLowerCase();
		}

		String path = dir + "/" + sanitizeFileName(volumeName) + extName;
		return path;
	}

	/**
	 * Deletes apostrophes, dots, backslashes, slashes, colons, asterisks, question marks, double
	 * quotes, angle brackets, pipes and all whitespace, then cuts the result to 255 characters. A
	 * null name throws NullPointerException. A name made only of removed characters becomes empty,
	 * which leaves just the extension in the path.
	 */
	private final String sanitizeFileName(String fileName) {
		fileName = fileName.replaceAll("('|\\.|\\\\|/|:|\\*|\\?|\"|<|>|\\||\\s)", "");
		if (fileName.length() > 255) {
			fileName = fileName.substring(0, 255);
		}

		return fileName;
	}

	/**
	 * Returns the default when the key is missing (getString throws JSONException) or the value is
	 * empty; otherwise it parses the text. Examples: "12" gives 12 and "" gives the default. A
	 * non-numeric value such as "1.5" throws NumberFormatException, which is not caught here and
	 * ends the caller's parsing.
	 */
	private int optIntParam(JSONObject json, String name, Integer defaultValue) {
		try {
			String str = json.getString(name);
			if (str == null || str.length() == 0)
				return defaultValue;
			return Integer.parseInt(str);

		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * Common query fields every request starts from; callers then add op and more, and a later put
	 * with the same key replaces these. tk is added only when asked for and when the in-memory
	 * token is non-null, but its value comes from getToken, which substitutes the stored token
	 * when the in-memory one is an empty string.
	 */
	private HashMap<String, String> buildBaseParams(boolean needToken) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("vw", "nml");
		params.put("vsn", KJApplicationInfo.version);
		params.put("ak", "tkr_android");
		if (needToken && loginInfo.token != null) {
			params.put("tk", getToken());
		}

		return params;
	}

	/**
	 * On a mobile network each request asks for the connection to be closed; on other networks the
	 * header is left out.
	 */
	private HashMap<String, String> buildHeaders(Context context) {
		HashMap<String, String> headers = new HashMap<String, String>();

		headers.put("User-Agent", "com.free.hot");
		headers.put("Cache-Control", "max-age=60");
		if (NetworkChecker.isMobileNetwork(context))
			headers.put("Connection", "Close");

		return headers;
	}

	/**
	 * Persists the session through BookDataManager. Returns false when there is no manager or no
	 * session, and otherwise whatever saveLogin reports. Login callbacks call it last, after every
	 * field is updated, so the saved copy matches memory.
	 */
	private boolean syncLoginInfo() {
		if (loginInfo != null) {
			if (BookDataManager.getInstance() != null)
				return BookDataManager.getInstance().saveLogin(loginInfo);
		}
		return false;
	}

	public boolean autoLogin(final Context context, ThirdPartyLoginInfo thirdPartyLoginInfo, final ResultListener listener) {

		// Restores a session from the login BookDataManager saved. It returns false without doing
		// anything when a login is running, a session exists or there is no manager; otherwise it
		// starts one login path and returns true. A missing saved login, or a saved device-mode
		// login that isLogin rejects, goes to third-party login. Another device-mode login
		// re-sends its token. An account-mode login re-sends its token, or falls back to
		// credentials, or to third-party login when credentials are missing.
		if (isLoggingIn() || loginInfo.isLogin()) {
			return false;
		}

		if (BookDataManager.getInstance() == null) {
			return false;
		}

		final NBSLoginInfo savedInfo = BookDataManager.getInstance().loadLogin();
		if (savedInfo == null || (!savedInfo.isLogin() && savedInfo.isDeviceLoginMode)) {
			// 第三方登录
			loginThirdParty(context, thirdPartyLoginInfo, listener);
			return true;
		} else {

			// Name, password and id are copied before any request, so the download folder and
			// getUserName work while the login is still in flight; the token is left for the login
			// reply to supply.
			loginInfo.userName = savedInfo.userName;
			loginInfo.password = savedInfo.password;
			loginInfo.userID = savedInfo.userID;
			if (!StringUtils.isEmpty(savedInfo.userName))
				setDownloadDir(BookDataManager.getRootDir(), loginInfo.userName);

			if (savedInfo.isDeviceLoginMode) {
				loginDeviceToken(context, savedInfo.token, new ApiCallback(listener) {

					@Override
					public void onFailed(NBSError error) {
						// On error code -1 the saved login is cleared and the listener is not
						// told; any other error is forwarded.
						if (-1 == error.errCode) {
							BookDataManager.getInstance().clearLogin();
						} else {
							super.onFailed(error);
						}
					}
				});
			} else {

				ApiCallback callback = new ApiCallback(listener) {

					@Override
					public void onFailed(NBSError error) {
						// On -1 the saved token is dropped. With saved credentials, the record is
						// saved without its token and the login is retried through loginWithImei.
						// Without them, the saved login is logged out and cleared, and third-party
						// login is tried.
						if (-1 == error.errCode) {
							Log.e("onFailed", "令牌失效,清除令牌");
							if (StringUtils.isEmpty(savedInfo.userName) || StringUtils.isEmpty(savedInfo.password)) {
								savedInfo.logout();
								BookDataManager.getInstance().clearLogin();
								loginThirdParty(context, null, listener);
							} else {
								savedInfo.token = null;
								BookDataManager.getInstance().saveLogin(savedInfo);
								loginWithImei(context, savedInfo.userName, savedInfo.password, listener, null);
							}
						} else {
							super.onFailed(error);
						}
					}
				};

				// A saved account record that isLogin accepts goes through loginAccountToken with
				// the fallback callback above; one it rejects goes straight to credentials or
				// third-party login.
				if (savedInfo.isLogin()) {
					loginAccountToken(context, savedInfo.token, callback);
				} else {
					if (StringUtils.isEmpty(savedInfo.userName) || StringUtils.isEmpty(savedInfo.password)) {
						// 第三方登录
						loginThirdParty(context, null, listener);
					} else {
						loginWithImei(context, savedInfo.userName, savedInfo.password, listener, null);
					}
				}
			}
			return true;
		}
	}

	public void submitPromotionPay(Context context, String paymentFor, String promotionId, String payState, String payMode, String payWay,
			final ResultListener listener, ApiErrorHandler errorHandler) {
		// Pays for a promotion item. The first reply object yields either its ms message string
		// or, when ms is absent, an NBSBookPaymentInfo. When neither is produced (empty reply,
		// null parse or exception), the listener gets no callback at all.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submitpromotionuserpay");
		params.put("atid", paymentFor);
		params.put("pmid", promotionId);
		if (!StringUtils.isEmpty(payWay)) {
			params.put("pwy", payWay);
		}
		if (payState != null) {
			params.put("pst", payState);
		}
		if (payMode != null) {
			params.put("pmd", payMode);
		}
		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						
						JSONObject json = array.getJSONObject(0);
						if(json!=null && json.has("ms")) {
							String resultStr = json.getString("ms");
							super.onFinished(resultStr);
						} 
						else {
							if(json!=null) {
								NBSBookPaymentInfo payResult = NBSBookPaymentInfo.fromJSON(json);
								if(payResult!=null) {
									super.onFinished(payResult);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(NBSError error) {
				// Unlike most handlers here, the error is forwarded to the listener before the -1
				// token clear.
				if (ListUtil.isInvalid(error)) {
					return;
				}

				super.onFailed(error);
				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("promotion", params, headers, callback, errorHandler);
	}
	
	public void fetchBookDetail(Context context, String id, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Logged-in sessions only, and an id is required. The request goes to the secondary API's
		// book path through dispatchAsync. A reply NBSBookInfo cannot parse is reported as failure
		// code 0; a parsed book first updates matching bookshelf records and then reaches the
		// listener.
		if (!loginInfo.isLogin() || id == null)
			return;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getbookdetail");
		params.put("bid", id);
		params.put("ak", "tkr_android");

		// No onFailed override here, so failures follow ApiCallback's default handling.
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				NBSBookInfo bookInfo = null;

				JSONArray array = (JSONArray) result;
				bookInfo = NBSBookInfo.fromJSON(array);
				if (bookInfo == null) {
					super.onFailed(NBSError.fromErrCode(0));
					return;
				}

				updateBookVolumeInfo(bookInfo);
				super.onFinished(bookInfo);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);

		executer.dispatchAsync(ApiUrls.secondaryApiUrl + "book/", params, headers, callback, errorHandler);
	}

	public void fetchBookVolumeList(Context context, String bookId, String bookNameId, String rang,String size, String orderAscending,
			String downloadState, String hasBuyFlag, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Pages through a book's volumes. Each optional argument is sent only when non-null:
		// bookNameId as oid, rang as pi, size as ps, orderAscending as orw, downloadState as bvt
		// and hasBuyFlag as iscp.
		if (!loginInfo.isLogin() || bookId == null)
			return;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getbookvolumelist");
		params.put("bid", bookId);
		if (bookNameId != null) {
			params.put("oid", bookNameId);
		}

		if (rang != null) {
			params.put("pi", rang);
		}
		
		if (size != null) {
			params.put("ps", size);
		}
		
		if (orderAscending != null) {
			params.put("orw", orderAscending);
		}
		
		if (downloadState != null) {
			params.put("bvt", downloadState);
		}
		
		if (hasBuyFlag != null) {
			params.put("iscp", hasBuyFlag);
		}
			

		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					// An empty reply produces no callback; a parse error anywhere gives the
					// listener null instead of a partial set.
					if (array.length() > 0) {
						NBSBookVolumeSet vols = new NBSBookVolumeSet();

						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							if (json.length() > 0) {
								NBSBookVolume vol = new NBSBookVolume();
								vol.name = json.getString("vn");
								vol.extName = json.getString("ext");
								// ws and bs default to 0, and isc to 1, when missing or empty,
								// through optIntParam.
								vol.word = optIntParam(json, "ws", Integer.valueOf(0));
								vol.size = optIntParam(json, "bs", Integer.valueOf(0));
								int isc = optIntParam(json, "isc", Integer.valueOf(1));
								// downloadType is 1 when isc is 1 (or absent) and 0 otherwise.
								// purchaseType is isc + 1 read strictly, so isc 0 gives
								// downloadType 0 and purchaseType 1, and a missing isc still
								// throws at that read. oid is 1-based in the reply and index is
								// 0-based: oid 1 becomes index 0.
								vol.downloadType = (isc == 1) ? 1 : 0;
								vol.id = json.getString("vid");
								vol.index = json.getInt("oid") - 1;
								vol.purchaseType = json.getInt("isc") + 1;
								vol.bookVolumeType = json.getString("bvt");

								if (json.has("isuc"))
									vol.iscp = json.getInt("isuc");
								vols.add(vol);
							}
						}

						super.onFinished(vols);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				// The listener hears about the failure first; the token is cleared afterwards for
				// code -1.
				super.onFailed(error);
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("book", params, headers, callback, errorHandler);
	}
	
	public void fetchBookVolumeRecord(Context context, String infoId, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Same volume parsing as fetchBookVolumeList, but for one volume id through
		// getbookvolumerecord. Unlike that method, failures are not forwarded to the listener;
		// they are only used to clear the token on -1.
		if (!loginInfo.isLogin() || infoId == null)
			return;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getbookvolumerecord");
		params.put("vid", infoId);
		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						NBSBookVolumeSet vols = new NBSBookVolumeSet();

						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							if (json.length() > 0) {
								NBSBookVolume vol = new NBSBookVolume();
								vol.name = json.getString("vn");
								vol.extName = json.getString("ext");
								vol.word = optIntParam(json, "ws", Integer.valueOf(0));
								vol.size = optIntParam(json, "bs", Integer.valueOf(0));
								int isc = optIntParam(json, "isc", Integer.valueOf(1));
								vol.downloadType = (isc == 1) ? 1 : 0;
								vol.id = json.getString("vid");
								vol.index = json.getInt("oid") - 1;
								vol.purchaseType = json.getInt("isc") + 1;
								vol.bookVolumeType = json.getString("bvt");

								if (json.has("isuc"))
									vol.iscp = json.getInt("isuc");
								vols.add(vol);
							}
						}

						super.onFinished(vols);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("book", params, headers, callback, errorHandler);
	}

	public boolean checkTradeStatus(Context context, String tradeId, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Passes the raw st string of the first reply object, or null when st is missing or
		// parsing fails; an empty reply gives no callback. checkTradeResult sends the same op but
		// maps st to numeric codes.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "checktradestatus");
		params.put("tid", tradeId);
		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json.has("st")) {
							String tradeStateStr = json.getString("st");
							super.onFinished(tradeStateStr);
						}

						else {
							super.onFinished(null);
						}
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, callback, errorHandler);
	}

	public boolean submitUserSign(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		// The listener gets the ms message, null when ms is absent or parsing fails, and nothing
		// for an empty reply. The method returns the executer's boolean.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submitusersign");
		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {
		
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json.has("ms")) {
							String msg = json.getString("ms");

							super.onFinished(msg);
						} else
							super.onFinished(null);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, callback, errorHandler);
	}

	public boolean fetchUserSuggest(Context context, String exptUsg, final ResultListener listener, ApiErrorHandler errorHandler) {
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getusersuggest");
		// exptUsg is put under tk, which replaces the session token buildBaseParams set.
		params.put("tk", exptUsg);
		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						// Replies become FeedbackBean objects; an empty reply gives no callback.
						List<FeedbackBean> fb = FeedbackBean.fromJson(array);
						//返回用户反馈Model
						super.onFinished(fb);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, callback, errorHandler);
	}

	/**
	 * 提交用户反馈
	 * @param context
	 * @param exptUsg 反馈类型
	 * @param qq qq号
	 * @param phone  手机号
	 * @param des   描述
	 * @param listener
	 * @param errorHandler
	 */
	public boolean submitUserSuggest(Context context, String exptUsg, String qq, String phone, String des,
			final ResultListener listener, ApiErrorHandler errorHandler) {
		// The feedback text goes into tk, overwriting the session token from buildBaseParams.
		// Phone and qq are put even when null, and the listener receives the raw reply.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "summitusersuggest");
		params.put("usgt", exptUsg); // 反馈类型
		params.put("mob", phone); // 联系人电话
		params.put("qq", qq); // 联系人qq
		params.put("tk", des); // 用户反馈内容
		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				try {
					super.onFinished(result);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, callback, errorHandler);
	}

	public boolean fetchOnlineBookshelf(Context context, final ResultListener listener, ApiErrorHandler errorHandler,
			int pageIndex, int pageSize) {
		// Downloads the user's cloud bookshelf as BookRecord objects. pi and ps are sent only when
		// both pageIndex and pageSize are positive; otherwise no paging parameters go out.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		// A fresh random number is sent with each request.
		int rand = new Random().nextInt();
		params.put("op", "getuseronlinebookshelfs");
		params.put("ak", "tkr_android");
		params.put("random", Integer.toString(rand));
		if (pageIndex > 0 && pageSize > 0) {
			params.put("pi", Integer.toString(pageIndex));
			params.put("ps", Integer.toString(pageSize));
		}

		ApiCallback callback = new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				List<BookRecord> records = new ArrayList<BookRecord>();
				try {
					JSONArray array = (JSONArray) result;
					// Every field is optional. Server indices are 1-based and converted: lrbk 3
					// becomes lastVolumeIndex "2", oid 3 becomes "2", and isc 0 becomes "1".
					// normalize runs on each record before it is added.
					for (int i = 0, n = array.length(); i < n; i++) {
						JSONObject json = array.getJSONObject(i);
						BookRecord rec = new BookRecord();
						if (json.has("bsid"))// BookShelfId
						{
							rec.netRecordId = json.getLong("bsid");
						}
						if (json.has("bkid"))// BookId
						{
							rec.netBookId = json.getLong("bkid");
						}
						if (json.has("obt"))// line为书城书
						{
							rec.onlineBookType = json.getString("obt");
						}
						if (json.has("fm"))
						{
							rec.format = json.getString("fm");
						}
						if (json.has("lrbk"))// 从1开始编号
						{
							rec.lastVolumeIndex = Integer.toString(json.getInt("lrbk") - 1);
						}
						if (json.has("bn"))// 书名
						{
							rec.bookName = json.getString("bn");
						}
						if (json.has("lrt"))// 上次阅读时间
						{
							rec.url.lastReadDate = json.getString("lrt");
						}
						if (json.has("lrpt"))// 上次阅读进度
						{
							rec.url.position.readPercent = Float.parseFloat(json.getString("lrpt"));
						}
						if (json.has("lrp"))// 上次阅读位置
						{
							rec.url.position.position = json.getLong("lrp");
						}
						if (json.has("lrc"))// 上次阅读内容
						{
							rec.url.position.setContent(json.getString("lrc"));
						}
						if (json.has("gpn"))// 书架中用户自定义分组名称
						{
							rec.groupName = json.getString("gpn");
						}
						if (json.has("islk"))// 是否喜欢
						{
							rec.isLiked = json.getInt("islk");
						}
						if (json.has("vlut"))// 更新时间
						{
							rec.volumeUpdateTime = json.getString("vlut");
						}
						if (json.has("islb"))// 是否本地书
						{
							rec.url.hasNewChapter = json.getInt("islb") != 0;
						}
						if (json.has("now"))
						{
							rec.nowTime = json.getString("now");
						}
						if (json.has("cprs"))// 缓存进度
						{
							rec.cprs = optIntParam(json, "cprs", Integer.valueOf(0));
						}
						if (json.has("moid"))// 已购买章节最大oid
						{
							rec.moid = optIntParam(json, "moid", Integer.valueOf(0));
						}

						if (json.has("woid")) {
							rec.woid = json.getString("woid");
						}

						if (json.has("heid")) {
							rec.heid = json.getString("heid");
						}
						if (json.has("cheid")) {
							rec.cheid = json.getString("cheid");
						}
						if (json.has("cwoid")) {
							rec.cwoid = json.getString("cwoid");
						}
						if (json.has("cwochid")) {
							rec.cwochid = json.getString("cwochid");
						}
						if (json.has("iswr")) {
							rec.iswr = "" + json.getInt("iswr");
						}
						if (json.has("wrvd")) {
							rec.wrvd = json.getString("wrvd");
						}
						if (json.has("vct")) {
							rec.vct = json.getString("vct");
						}
						if (json.has("uat")) {
							rec.uat = json.getString("uat");
						}
						if (json.has("vn")) {
							rec.vn = json.getString("vn");
						}
						if (json.has("vid")) {
							rec.vid = json.getString("vid");
						}
						if (json.has("es")) {
							rec.es = json.getString("es");
						}
						if (json.has("lvn")) {
							rec.lastVolumeName = json.getString("lvn");
						}
						if (json.has("oid")) {
							rec.oid = Integer.toString(json.getInt("oid") - 1);
						}
						if (json.has("isc")) {
							rec.isc = Integer.toString(json.getInt("isc") + 1);
						}
						if (json.has("es")) {
							rec.es = json.getString("es");
						}
						if (json.has("lvn")) {
							rec.lastVolumeName = json.getString("lvn");
						}
						if (json.has("dput")) {
							rec.dput = StringUtils.parseDateTime(json.getString("dput"));
						}

						rec.normalize();
						records.add(rec);
					}
				} catch (Exception e) {
					// A parse error reports onFailed(null) and then still delivers the records
					// parsed so far through onFinished, so the listener can receive both
					// callbacks.
					super.onFailed(null);
				}

				super.onFinished(records);
			}

			@Override
			public void onFailed(NBSError error) {
				// The listener gets onFailed(null), not the server error; the real code is used
				// only for the -1 token clear.
				super.onFailed(null);
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, callback, errorHandler);
	}

	public boolean fetchBookRemainBatchCount(Context context, final String bookId, final ResultListener listener, ApiErrorHandler errorHandler) {
		// For a non-empty reply or a parse error, a BookRemainInfo is delivered: filled from rgc
		// and isrm only when both keys are present, otherwise left at its defaults. An empty reply
		// gives no callback.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getbookrembatchdowncount");
		params.put("ak", "tkr_android");
		params.put("bid", bookId);
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				BookRemainInfo remainInfo = new BookRemainInfo();
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json.has("rgc") && json.has("isrm")) {
							remainInfo.remainCount = json.getInt("rgc");
							remainInfo.remainFlag = json.getInt("isrm");
							super.onFinished(remainInfo);
						} else {
							super.onFinished(remainInfo);
						}
					}
				} catch (Exception e) {
					super.onFinished(remainInfo);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("book", params, headers, callback, errorHandler);
	}

	public boolean addOnlineBookshelf(Context context, final ResultListener listener, ApiErrorHandler errorHandler, BookRecord rec,
			String purchseVersion, String couponVersion, String couponId, String requestPayMode) {

		// Uploads one book record and returns the cloud bsid string, or null when the reply has
		// none. Optional purchase, coupon and pay-mode values are sent only when non-empty, and
		// the book type is fixed to line.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "adduseronlinebookshelf");
		params.put("ak", "tkr_android");
		if (!StringUtils.isEmpty(purchseVersion)) {
			params.put("cp", purchseVersion);
		}

		if (!StringUtils.isEmpty(couponVersion)) {
			params.put("cv", couponVersion);
		}

		if (!StringUtils.isEmpty(couponId)) {
			params.put("coid", couponId);
		}

		if (!StringUtils.isEmpty(requestPayMode)) {
			params.put("rwy", requestPayMode);
		}

		params.put("bkid", "" + rec.netBookId);
		params.put("bn", rec.bookName);
		params.put("obt", "line");
		params.put("lrt", rec.url.lastReadDate);
		// lastVolumeIndex is 0-based locally and lrbk is 1-based on the server: "4" is sent as 5,
		// and an empty or non-numeric index falls back to 1.
		int lastVolumeId = 1;
		try {
			lastVolumeId = Integer.parseInt(rec.lastVolumeIndex) + 1;
		} catch (Exception ex) {
		}
		params.put("lrbk", Integer.toString(lastVolumeId));
		params.put("lrpt", "" + rec.url.position.readPercent);
		params.put("lrp", "" + rec.url.position.position);
		params.put("lvut", rec.volumeUpdateTime); // 更新时间
		// position.content must be non-null, since toString is called on it directly.
		params.put("lrc", rec.url.position.content.toString());
		if (!StringUtils.isEmpty(rec.format))
			params.put("fm", rec.format);

		if (!StringUtils.isEmpty(rec.groupName))
			params.put("gpn", rec.groupName);
		if (rec.isLiked > 0)
			params.put("islk", "" + rec.isLiked);

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						// 云端bsid
						if (json.has("bsid")) {
							super.onFinished(json.getString("bsid"));
						}

						else
							super.onFinished(null);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, callback, errorHandler);
	}

	public boolean updateOnlineBookshelf(Context context, final ResultListener listener, ApiErrorHandler errorHandler, BookRecord rec) {

		// Pushes the reading progress of one record. bsid is included only for a record that
		// already has a positive cloud id. The lrbk conversion is the same as in
		// addOnlineBookshelf, and on success the listener receives null.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "updateuseronlinebookshelf");
		params.put("ak", "tkr_android");
		if (rec.netRecordId > 0) {
			params.put("bsid", "" + rec.netRecordId);
		}

		params.put("lrt", rec.url.lastReadDate);
		int lastVolumeId = 1;
		try {
			lastVolumeId = Integer.parseInt(rec.lastVolumeIndex) + 1;
		} catch (Exception ex) {
		}
		params.put("lrbk", Integer.toString(lastVolumeId));
		params.put("lrpt", "" + rec.url.position.readPercent);
		params.put("lrp", "" + rec.url.position.position);
		params.put("lvut", rec.volumeUpdateTime); // 更新时间
		params.put("lrc", rec.url.position.content.toString());

		if (!StringUtils.isEmpty(rec.groupName))
			params.put("gpn", rec.groupName);
		if (rec.isLiked > 0)
			params.put("islk", "" + rec.isLiked);

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				super.onFinished(null);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, callback, errorHandler);
	}

	public boolean deleteOnlineBookshelf(Context context, final ResultListener listener, ApiErrorHandler errorHandler, String bsidStr) {
		// bsidStr is sent verbatim as bsids; it is neither split nor checked here.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "deleteuseronlinebookshelf");
		params.put("ak", "tkr_android");
		params.put("bsids", bsidStr);

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				super.onFinished(null);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, callback, errorHandler);
	}

	// 只提交有改动的书架记录
	public boolean batchUpdateOnlineBookshelf(Context context, final ResultListener listener, ApiErrorHandler errorHandler,
			List<BookRecord> records) {
		// Only records whose url is dirty are uploaded. Returns false without a request when the
		// list is empty, no record is dirty or building the JSON fails; otherwise it returns the
		// executer's result. The array goes in the request body as uuos=<json> rather than as a
		// query parameter.
		int count = records.size();
		if (count == 0)
			return false;

		String jsonData = null;
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < count; i++) {
				BookRecord rec = records.get(i);
				if (rec.url.isDirty) {
					JSONObject json = new JSONObject();
					int lastVolumeId = 1;
					// The volume index comes from the sub-path of the record's full path, not from
					// lastVolumeIndex. An empty sub-path counts as volume 0, so lrbk becomes 1;
					// sub-path "2" gives lrbk "3".
					ArchivePath bookUrl = ArchivePath.parse(rec.url.fullPath);
					if (StringUtils.isEmpty(bookUrl.subPath))
						bookUrl.subPath = "0";

					// 云端id
					if (rec.url.netRecordId > 0) {
						// The cloud id here comes from rec.url, not from rec itself as in
						// updateOnlineBookshelf.
						json.put("bsid", rec.url.netRecordId);
					}
					json.put("lrt", rec.url.lastReadDate);
					try {
						lastVolumeId = Integer.parseInt(bookUrl.subPath) + 1;
					} catch (Exception ex) {
					}
					json.put("lrbk", Integer.toString(lastVolumeId));
					json.put("lrpt", rec.url.position.readPercent);
					json.put("lrp", rec.url.position.position);
					json.put("lvut", rec.volumeUpdateTime); // 更新时间
					array.put(json);
				}
			}

			if (array.length() > 0)
				jsonData = "uuos=" + array.toString();
			else
				jsonData = null;

		} catch (Exception e) {
		}

		if (StringUtils.isEmpty(jsonData))
			return false;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "updatebatchuseronlinebookshelf");
		params.put("ak", "tkr_android");

		ApiCallback callback = new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				super.onFinished(null);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isInvalid(error))
					return;

				clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		// executeAsync takes the full user URL plus the body string built above.
		return executer.executeAsync(ApiUrls.primaryApiUrl + "user/", params, headers, callback, errorHandler, jsonData);
	}

	public final boolean downloadBookValid(Context context, String volumeId, String orderId, String bookId, String promotionId,
			String categoryVersion, String categoryId, String rewardWay, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Validates or pays for downloading a volume. The volume id is sent both as vid and as
		// svid, and orderId as soid even when empty. rgc is fixed at 200, isc at true and pmd at
		// amt. A reply with st gives an NBSChapterBatchPayInfo, a reply with ms gives the string
		// "ok", and anything else gives null.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "downloadbookvalid");
		params.put("vid", volumeId);
		params.put("ak", "tkr_android");
		if (promotionId != null) {
			params.put("pmid", promotionId);
		}
		if (!StringUtils.isEmpty(orderId)) {
			params.put("oid", orderId);
		}

		if (!StringUtils.isEmpty(bookId)) {
			params.put("bid", bookId);
		}

		params.put("svid", volumeId);
		params.put("soid", orderId);
		params.put("rgc", "200");
		params.put("isc", "true");
		params.put("pmd", "amt");

		if (!StringUtils.isEmpty(categoryVersion))
			params.put("cv", categoryVersion);
		if (!StringUtils.isEmpty(categoryId))
			params.put("coid", categoryId);

		if (!StringUtils.isEmpty(rewardWay))
			params.put("rwy", rewardWay);

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					Logger.logTaggedInfo("下载全本---", "NBSApi-->>" + result.toString());
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json.has("st")) {
							NBSChapterBatchPayInfo chapterPayInfo = NBSChapterBatchPayInfo.fromJSON(json);
							super.onFinished(chapterPayInfo);
							return;
						}
						else if (json.has("ms")) {
							Logger.logTaggedInfo("下载全本---", "NBSApi--onFinished>>");
							super.onFinished("ok");
							return ;
						}

					}
				} catch (Exception e) {

					// A parse error calls onFinished(null) here and again after the catch, so the
					// listener gets null twice.
					super.onFinished(null);
				}
				super.onFinished(null);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("book", params, headers, callback, errorHandler);
	}

	public boolean downloadCacheKey(Context context, String volumeId, String orderId, String bookId, String promotionId,
			final ResultListener listener, ApiErrorHandler errorHandler) {
		// Same request shape as downloadBookValid, without the category and reward fields and with
		// rgc set to Integer.MAX_VALUE (2147483647). A reply with vok passes the whole raw array
		// to the listener. A parse error, as in downloadBookValid, yields two null callbacks.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "downloadcachekey");
		params.put("vid", volumeId);
		params.put("ak", "tkr_android");
		if (promotionId != null) {
			params.put("pmid", promotionId);
		}
		if (!StringUtils.isEmpty(orderId)) {
			params.put("oid", orderId);
		}

		if (!StringUtils.isEmpty(bookId)) {
			params.put("bid", bookId);
		}

		params.put("svid", volumeId);
		params.put("soid", orderId);
		params.put("rgc", "" + Integer.MAX_VALUE);
		params.put("isc", "true");
		params.put("pmd", "amt");

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json.has("st")) {
							NBSChapterBatchPayInfo chapterPayInfo = NBSChapterBatchPayInfo.fromJSON(json);
							super.onFinished(chapterPayInfo);
							return;
						} else if (json.has("vok")) {
							super.onFinished(result);
							return;
						}

					}
				} catch (Exception e) {
					super.onFinished(null);
				}
				super.onFinished(null);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);

				// Failures are forwarded after the -1 token clear, unlike most handlers here.
				super.onFailed(error);
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("book", params, headers, callback, errorHandler);
	}

	public final boolean forgetPassword(Context context, String userName, ResultListener listener, ApiErrorHandler errorHandler) {
		// Sent without a session token; the listener gets the executer's raw callbacks with no
		// parsing.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(false);

		params.put("op", "forgetpassword");
		params.put("un", userName);
		params.put("ak", "tkr_android");

		NBSApiExecuter executer = new NBSApiExecuter(context);

		return executer.requestAsyncWithCallback("user", params, headers, listener, errorHandler);
	}

	// bookId：long类型,书籍编号,必填项
	public final boolean changeBookPayMode(final Context context, long bookId) {
		// No listener is involved. A LoadingDialog doubles as the error handler passed to the
		// executer, and the outcome is shown by toast: a fixed success message, or showErr
		// followed by the -1 token clear.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "changebookpaymode");
		params.put("bid", Long.toString(bookId));
		params.put("ak", "tkr_android");

		ResultCallback callback = new ResultCallback() {

			@Override
			public void onFinished(Object result) {

				ToastUtil2.show(context, R.string.charge_tip_txt8);

			}

			@Override
			public void onFailed(NBSError error) {
				showErr(context, error);
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);
			}
		};

		LoadingDialog loadingDialog = new LoadingDialog(context, true);
		loadingDialog.setMessage(R.string.please_wait);

		NBSApiExecuter executer = new NBSApiExecuter(context);

		return executer.requestAsyncWithCallback("user", params, headers, callback, loadingDialog);
	}

	public boolean fetchPrivateKey(Context context, String contentId, String volumeId, String token, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		// Defaults isDecodeMode to false; fetchPrivateKeyByMode then fixes convertToString to
		// true, so this path delivers the tcttr string.
		return fetchPrivateKeyByMode(context, false, contentId, volumeId, token, listener, errorHandler);
	}

	// 解码模式使用 getprivatekeydecode
	public boolean fetchPrivateKeyByMode(Context context, boolean isDecodeMode, String contentId, String volumeId, String token,
			final ResultListener listener, ApiErrorHandler errorHandler) {
		return fetchPrivateKeyWithFlag(context, isDecodeMode, contentId, volumeId, token, true, listener, errorHandler);
	}

	/**
	 * With convertToString false, the caller's listener is used unwrapped and receives the raw
	 * reply and errors. With true, it gets the tcttr value of the first reply object (null when
	 * absent or unparsable), and failures only clear the token on -1.
	 */
	public boolean fetchPrivateKeyWithFlag(Context context, boolean isDecodeMode, String contentId, String volumeId, String token,
			boolean convertToString, final ResultListener listener, ApiErrorHandler errorHandler) {
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		if (isDecodeMode)
			params.put("op", "getprivatekeydecode");
		else
			params.put("op", "getprivatekey");
		params.put("ak", "tkr_android");
		params.put("ctx", contentId); // 书籍id
		params.put("pks", volumeId); // 分卷id
		params.put("pkt", token); // token

		NBSApiExecuter executer = new NBSApiExecuter(context);

		ResultListener callback = listener;

		if (convertToString) {
			callback = new ApiCallback(listener) {
				@Override
				public void onFinished(Object result) {
					String keyToken = null;
					try {
						JSONArray array = (JSONArray) result;
						if (array.length() > 0) {
							JSONObject json = array.getJSONObject(0);

							keyToken = json.getString("tcttr");
						}
					} catch (Exception e) {
						keyToken = null;
					}

					super.onFinished(keyToken);
				}

				@Override
				public void onFailed(NBSError error) {
					if (ListUtil.isValid(error))
						clearTokenOnError(context, error.errCode);
				}
			};
		}

		return executer.requestAsyncWithCallback("system", params, headers, callback, errorHandler);
	}

	public boolean submitPayChannel(Context context, boolean clear, String channelId, String payId, String payingValue,
			String extData, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Registers a pay channel for a trade with drt fixed to add; pscid and tpcid are added
		// only when non-empty.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submituserpaychannel");
		params.put("ak", "tkr_android");
		params.put("drt", "add");
		params.put("pcid", channelId); // 渠道id
		params.put("tid", payId); // 交易id

		if (!StringUtils.isEmpty(payingValue)) {
			params.put("pscid", payingValue);
		}

		if (!StringUtils.isEmpty(extData)) {
			params.put("tpcid", extData);
		}

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				super.onFinished(result);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);

			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, callback, errorHandler);
	}

	public boolean fetchPayConfig(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		// Each of carrier types 9, 10 and 11 maps to its own two-letter pcsid code; any other type
		// sends an empty pcsid.
		int carrierType = SMSChargingActivity.getCarrierType(context);
		String payCompanyId = "";// 支付公司
		switch (carrierType) {
		case 9:
			payCompanyId = "yd";
			break;
		case 10:
			payCompanyId = "lt";
			break;
		case 11:
			payCompanyId = "dx";
			break;
		}

		params.put("op", "getpayconfig");
		params.put("ak", "tkr_android");
		params.put("iscq", "true");
		params.put("pcsid", payCompanyId);

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				// Starts from a default RechargeConfig, so an empty reply or a parse failure still
				// gives the listener an unfilled config object.
				RechargeConfig payConfig = new RechargeConfig();
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						payConfig = RechargeConfig.fromJSON(json);
					}
				} catch (Exception e) {
				}

				super.onFinished(payConfig);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error)) {
					clearTokenOnError(context, error.errCode);
				}
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, callback, errorHandler);
	}

	public boolean submitTrade(Context context, int channelId, String amount, String discountKey, final ResultListener listener,
			LoadingDialog loadingDialog) {

		// Maps the numeric channel id to an op name and a pwy label from channelArray; channel 14
		// takes index 4 and channel 15 index 3. Any id other than 9, 10, 11, 14, 15, 17, 18 or 19
		// leaves both null, and they are put into the request that way. The loadingDialog serves
		// as the error handler, and the listener receives raw callbacks.
		String submitTradeOperation = null;
		String channelName = null;
		String[] channelArray = new String[] { "移动短信", "联通短信", "电信短信", "微派支付", "微信支付", "优易付支付", "RDO支付", "开阅支付" };
		String ydm = null;
		switch (channelId) {
		case 9:
			channelName = channelArray[0];
			submitTradeOperation = "submittradecmcc";
			ydm = "1";
			break;

		case 10:
			channelName = channelArray[1];
			submitTradeOperation = "submittradecucc";
			break;
		case 11:
			channelName = channelArray[2];
			submitTradeOperation = "submittradectcc";
			break;
		case 14:
			channelName = channelArray[4];
			submitTradeOperation = "hdwxpay";
			break;
		case 15:
			channelName = channelArray[3];
			submitTradeOperation = "submittrade";
			break;
		case 17:
			channelName = channelArray[5];
			submitTradeOperation = "submittrade";
			break;
		case 18:
			channelName = channelArray[6];
			submitTradeOperation = "submittradezssq";
			break;
		case 19:
			channelName = channelArray[7];
			submitTradeOperation = "submittradekj";
			break;

		}

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", submitTradeOperation);
		// vw is already nml from buildBaseParams; this put repeats the same value.
		params.put("vw", "nml");
		params.put("amt", amount);
		params.put("my", discountKey);
		params.put("pwy", channelName);// 支付渠道
		params.put("pcid", Integer.toString(channelId)); // 渠道id
		// Only channel 9 sets ydm, and only channel 19 adds pcsid.
		if (!StringUtils.isEmpty(ydm))
			params.put("ydm", ydm);
		if (promotionId != null) {
			params.put("pmid", promotionId);
		}
		if (19 == channelId) {
			params.put("pcsid", paySid);
		}

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, listener, loadingDialog);
	}

	/**
	 * Read only by submitTrade: promotionId becomes pmid when non-null, and paySid is sent as
	 * pcsid for channel 19.
	 */
	private String promotionId;
	private String paySid;

	public boolean checkTradeResult(Context context, String tradeId, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Turns the trade state into a number: successed gives 200, failure 404 and ready 0,
		// compared without case. The loop stops at the first element with one of these, and an
		// unrecognized st in every element leaves -1. Example: a reply of one object with st
		// "ready" gives 0.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "checktradestatus");
		params.put("ak", "tkr_android");
		params.put("tid", tradeId); // 渠道交易id

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				int status = -1;
				try {
					JSONArray array = (JSONArray) result;
					if (array != null && array.length() > 0) {
						for (int i = 0, n = array.length(); i < n; i++) {
							JSONObject json = array.getJSONObject(i);
							String tst;
							tst = json.getString("st");

							if ("successed".equalsIgnoreCase(tst)) {
								status = 200;
							} else if ("failure".equalsIgnoreCase(tst)) {
								status = 404;
							} else if ("ready".equalsIgnoreCase(tst)) {
								status = 0;
							}
							if (status != -1)
								break;
						}
					}
				} catch (Exception e) {
					// On a parse error the listener gets onFailed(null) and then onFinished(-1),
					// so it can see both.
					super.onFailed(null);
					status = -1;
					e.printStackTrace();
				}

				super.onFinished(status);
			}

			@Override
			public void onFailed(NBSError error) {
				// onFailed(null) is forwarded before the -1 token check.
				super.onFailed(null);
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);

			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, callback, errorHandler);
	}

	public boolean requestSmsCode(Context context, String phoneNum, int price, String payId, String timeStr, final ResultListener listener,
			ApiErrorHandler errorHandler) {
		// price is sent as integer text in my, payId as tno and timeStr as ts; on success the
		// listener receives null.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submittradecuccGetSMScode");
		params.put("ak", "tkr_android");
		params.put("mob", phoneNum);
		params.put("my", Integer.toString(price));
		params.put("tno", payId); // 渠道交易id
		params.put("ts", timeStr); // 返回的时间字符串

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				super.onFinished(null);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);

			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, callback, errorHandler);
	}

	public boolean quitOrderBySmsCode(Context context, String code, String phoneNum, int price, String payId, String timeStr,
			final ResultListener listener, ApiErrorHandler errorHandler) {
		// Same fields as requestSmsCode, plus the verification code in cd.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submittradecuccQuitOrderBySMScode");
		params.put("ak", "tkr_android");
		params.put("cd", code); // 验证码
		params.put("mob", phoneNum);
		params.put("my", Integer.toString(price));
		params.put("tno", payId); // 渠道交易id
		params.put("ts", timeStr); // 返回的时间字符串

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				super.onFinished(null);
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, callback, errorHandler);
	}

	public boolean fetchWxShareConfig(Context context, String bookId, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Sends to the adv path on the primary API and maps the whole reply array to OneShareUtil
		// objects with Gson. A null array gives null, a Gson error gives onFinished(null), and a
		// failure is forwarded as onFailed(null).
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "wxconfigV2");
		params.put("ak", "tkr_android");
		params.put("bid", bookId);

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					List<OneShareUtil> oneShareUtilList = null;
					if (array != null) {

						Gson gson = new Gson();
						// The TypeToken keeps the List<OneShareUtil> element type at runtime, so
						// Gson builds OneShareUtil objects rather than maps.
						Type listType = new TypeToken<List<OneShareUtil>>() {
						}.getType();
						oneShareUtilList = gson.fromJson(array.toString(), listType);
					}
					super.onFinished(oneShareUtilList);
				} catch (Exception e) {
					super.onFinished(null);
				}

			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(null);
			}
		};

		String url = ApiUrls.primaryApiUrl + "adv/Default.ashx";
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.dispatchAsync(url, params, headers, callback, errorHandler);
	}
	
	public boolean fetchShareSignInfo(Context context, final ResultListener listener) {
		// Only the first reply object is used, mapped to OneShareInfo with Gson. An empty array
		// makes getJSONObject throw; the inner catch absorbs it, so the listener gets null. No
		// error handler is passed to dispatchAsync.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getShareSignInfo");
		params.put("ak", "tkr_android");

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					OneShareInfo oneShareInfo = null;
					if (array != null) {
						JSONObject json;
						try {
							json = array.getJSONObject(0);
							if (json != null) {
								Gson gson = new Gson();
								oneShareInfo = gson.fromJson(json.toString(), OneShareInfo.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					super.onFinished(oneShareInfo);
				} catch (Exception e) {
					super.onFinished(null);
				}

			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(error);
			}
		};

		String url = ApiUrls.secondaryApiUrl + "share/Default.ashx";
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.dispatchAsync(url, params, headers, callback, null);
	}

	public boolean submitTotalDuration(Context context, String channelPid, String activityId, int totalDuration,
			final ResultListener listener) {
		// Reports total reading time; a zero or negative duration returns false without a request.
		// The request goes to ServerSetting's system path with a fresh random rnd value, and on
		// success the listener receives null.
		if (totalDuration <= 0)
			return false;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submittotaldt");
		params.put("ak", "tkr_android");
		if (!StringUtils.isEmpty(channelPid)) {
			params.put("cp", channelPid);
		}

		if (!StringUtils.isEmpty(activityId)) {
			params.put("aid", activityId);
		}

		params.put("ct", Integer.toString(totalDuration));
		int rand = new Random().nextInt();
		params.put("rnd", Integer.toString(rand));

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				super.onFinished(null);
			}
		};

		String url = ServerSetting.serverUrl + "/v1/system/";
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.dispatchAsync(url, params, headers, callback, null);
	}

	/**
	 * Delegates to downloadBatchCacheKeyEx with remind false. The two parameter lists differ in
	 * order: payState, paymentmode and tradeId go to the Ex method's payState, paymentmode and
	 * payState2 (sent as "pst", "pmd" and "pwy").
	 */
	public boolean downloadBatchCacheKey(Context context, String bookId, String volumeId, int orderId, int chapterCount, boolean isCharge,
			String tradeId, boolean isVip, String payState, String promotionId, String userPromotionId, String paymentmode,
			String categoryVersion, String categoryId, String rewardMoney, int startCacheOrderId,
			final ResultListener listener, ApiErrorHandler errorHandler) {
		return downloadBatchCacheKeyEx(context, bookId, volumeId, orderId, chapterCount, isCharge, payState, isVip, paymentmode, promotionId,
				userPromotionId, tradeId, categoryVersion, categoryId, rewardMoney, false, startCacheOrderId, listener, errorHandler);
	}

   	public boolean downloadBatchCacheKeyEx(Context context, String bookId, String volumeId, int orderId, int chapterCount, boolean isCharge,
   			String payState, boolean isVip, String paymentmode, String promotionId, String userPromotionId, String payState2,
   			String categoryVersion, String categoryId, String rewardMoney, boolean remind, int startCacheOrderId,
   			final ResultListener listener, ApiErrorHandler errorHandler) {
   		// Requests cache keys for a batch of chapters, optionally charging for them. rgc carries
   		// chapterCount and isc carries isCharge as "true" or "false".
   		HashMap<String, String> headers = buildHeaders(context);
   		HashMap<String, String> params = buildBaseParams(true);

   		params.put("op", "downloadbatchcachekey");
   		params.put("ak", "tkr_android");
   		params.put("bid", bookId); // 书籍id
   		params.put("svid", volumeId); // 章节id
   		// orderId is 0-based here and sent 1-based as soid: orderId 4 sends "5".
   		params.put("soid", Integer.toString(orderId + 1));
   		params.put("rgc", Integer.toString(chapterCount));
   		params.put("isc", Boolean.toString(isCharge)); // 是否扣费
   		params.put("pmd", paymentmode);

   		
   		// isrm 只在确认状态下提交
   		if(!StringUtils.isEmpty(payState) && "confirmed".equalsIgnoreCase(payState)){
   		   // isrm is sent only when payState is confirmed (ignoring case): 1 when remind is true,
   		   // 0 otherwise.
   		   if(remind){
   		    	params.put("isrm", "1");
   		    }else{
   		    	params.put("isrm", "0");
   		    	
   		    }
   		}

   		// isfc carries startCacheOrderId unchanged, without the +1 applied to soid.
   		params.put("isfc", Integer.toString(startCacheOrderId));

   		if (isVip)
   			params.put("isvip", "true");
   		if (!StringUtils.isEmpty(payState)) {
   			params.put("pst", payState);
   		}

   		// pmid and upmid both depend on paymentmode being non-empty rather than on their own
   		// values, so they are put, possibly as null, whenever a payment mode is given.
   		if (!StringUtils.isEmpty(paymentmode)) {
   			params.put("pmid", promotionId);
   		}

   		if (!StringUtils.isEmpty(paymentmode)) {
   			params.put("upmid", userPromotionId);
   		}

   		if (!StringUtils.isEmpty(payState2)) {
   			params.put("pwy", payState2);
   		}

   		if (!StringUtils.isEmpty(categoryVersion))
   			params.put("cv", categoryVersion);
   		if (!StringUtils.isEmpty(categoryId))
   			params.put("coid", categoryId);

   		if (!StringUtils.isEmpty(rewardMoney))
   			params.put("rwy", rewardMoney);

   		int rand = new Random().nextInt();
   		params.put("rnd", Integer.toString(rand));

   		ApiCallback callback = new ApiCallback(listener) {

   			@Override
   			public void onFinished(Object result) {
   				try {

   					JSONArray array = (JSONArray) result;
   					if (array != null && array.length() > 0) {
   						JSONObject json = array.getJSONObject(0);
   						// A reply with st is a payment prompt, parsed as NBSChapterBatchPayInfo.
   						// Otherwise it is a chapter list, parsed from the whole array for non-VIP
   						// requests and from the first object only for VIP ones. Empty or null
   						// replies and parse errors give null.
   						if (json.has("st")) {
   							NBSChapterBatchPayInfo chapterPayInfo = NBSChapterBatchPayInfo.fromJSON(json);
   							super.onFinished(chapterPayInfo);
   						} else {
   							if (!isVip) {
   								NBSChapterBatchListInfo chapterListInfo = NBSChapterBatchListInfo.fromJSON(array);
   								super.onFinished(chapterListInfo);
   							} else {
   								NBSChapterBatchListInfo chapterListInfo = NBSChapterBatchListInfo.fromJSON(json);
   								super.onFinished(chapterListInfo);
   							}

   						}
   					} else {
   						super.onFinished(null);
   					}
   				} catch (Exception e) {
   					e.printStackTrace();
   					super.onFinished(null);
   				}

   			}

   			@Override
   			public void onFailed(NBSError error) {

   				if (ListUtil.isValid(error)) {
   					clearTokenOnError(context, error.errCode);
   				}
   			}
   		};

   		NBSApiExecuter executer = new NBSApiExecuter(context);
   		return executer.requestAsyncWithCallback("book", params, headers, callback, errorHandler);
   	}

	public final boolean fetchBookInfo(Context context, String bookId, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Reads the book's static JSON file under ServerSetting.serverUrl rather than calling an
		// API operation, with no parameters or headers; an empty array or a parse error gives
		// null.
		String url = buildBookJsonUrl(bookId);
		NBSApiExecuter executer = new NBSApiExecuter(context);

		return executer.executeAsync(url, null, null, new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					NBSBookInfo bi = array != null && array.length() > 0 ? NBSBookInfo.fromJSON(array) : null;
					super.onFinished(bi);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);
			}
		}, errorHandler, null);
	}

	public final boolean submitLocalBookData(Context context, String data, final ResultListener listener, ApiErrorHandler errorHandler) {
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submituserlocalbookdata");
		params.put("ak", "tkr_android");

		String url = ServerSetting.serverUrl + "/v1/system/";
		NBSApiExecuter executer = new NBSApiExecuter(context);

		// With null data no body is sent; otherwise the body is ulbd=<data>. The listener receives
		// the executer's raw callbacks.
		String httpData = null;
		if (data != null) {
			httpData = "ulbd=" + data;
		}
		return executer.executeAsync(url, params, headers, listener, errorHandler, httpData);
	}

	public boolean submitShareBook(Context context, String bookId, final ResultListener listener, ApiErrorHandler errorHandler) {
		// An empty bookId returns false without a request. The listener gets the ms message, null
		// when ms is absent, and an empty string if parsing throws.
		if (StringUtils.isEmpty(bookId))
			return false;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "submitusersharebook");
		params.put("ak", "tkr_android");
		params.put("bid", bookId);
		ApiCallback callback = new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				String msg = null;
				try {
					JSONArray array = (JSONArray) result;
					if (array != null && array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						if (json.has("ms")) {
							msg = json.getString("ms");
						}
					}
					super.onFinished(msg);
				} catch (Exception e) {
					super.onFinished("");
				}
			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error)) {
					clearTokenOnError(context, error.errCode);
				}
			}
		};

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("promotion", params, headers, callback, errorHandler);
	}

	public boolean touchUserInvite(Context context, String userName, final ResultListener listener, ApiErrorHandler errorHandler) {
		// An empty user name returns false without a request. atid is fixed at 50, and the
		// listener is passed to the executer unwrapped.
		if (StringUtils.isEmpty(userName))
			return false;

		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "touserinvite");
		params.put("ak", "tkr_android");
		params.put("atid", "50");
		params.put("un", userName);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("user", params, headers, listener, errorHandler);
	}

	public boolean submitSmsChargeAutoLosses(Context context, String tid, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Passes tid to the trade endpoint and hands the raw callbacks to the listener.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "smschargeautolosses");
		params.put("ak", "tkr_android");
		params.put("tid", tid);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.requestAsyncWithCallback("trade", params, headers, listener, errorHandler);
	}

	public boolean fetchRemKeyword(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Uses the complete URL from buildRemKeywordUrl, which is null when not logged in. The
		// reply goes to the listener directly; if that call throws, super.onFinished(null) runs
		// instead.
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					listener.onFinished(result);
				} catch (Exception e) {
					super.onFinished(null);
				}

			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);
			}

		};
		return new NBSApiExecuter(context).dispatchAsync(buildRemKeywordUrl(context), null, null, callback, errorHandler);
	}

	public boolean fetchBookFromBton(Context context, final ResultListener listener, ApiErrorHandler errorHandler, String bton) {
		// Same pattern as fetchRemKeyword, with the URL from buildBtonUrl, which is null when not
		// logged in.
		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					listener.onFinished(result);
				} catch (Exception e) {
					super.onFinished(null);
				}

			}

			@Override
			public void onFailed(NBSError error) {
				if (ListUtil.isValid(error))
					clearTokenOnError(context, error.errCode);
			}

		};
		return new NBSApiExecuter(context).dispatchAsync(buildBtonUrl(context, bton), null, null, callback, errorHandler);
	}

	public String buildPageUrl(Context context) {

		// The main page URL carries no token, only the login mode and the page size.
		return buildFormatUrl(context, ApiUrls.mainPagePath);
	}

	public String buildUserUrl(Context context) {

		// Gives mobileWebUrl + "user/index" with the session parameters, or null when not logged
		// in.
		return buildIndexUrl(context, "user");
	}

	public String buildSecondaryPageUrl(Context context) {
		return buildFormatUrl(context, ApiUrls.secondaryPagePath);
	}

	public String buildActivityPageUrl(Context context) {
		return buildPathUrl(context, ApiUrls.activityPagePath);
	}

	public String buildClassifiedUrl(Context context) {

		if (!isLogin())
			return null;

		// sc and msc carry getPageWidth and getPageHeight; lw is ul for account logins and dl
		// otherwise. Returns null when not logged in.
		String urlTemplate = ApiUrls.mobileWebUrl + "classified/Index/?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
		String tk = getToken();
		tk = URLEncoder.encode(tk);

		String classifiedUrl = String.format(urlTemplate, tk, isAccountLogin() ? "ul" : "dl", Integer.toString(getPageWidth(context)),
				Integer.toString(getPageHeight(context)), KJApplicationInfo.version);

		return classifiedUrl;
	}

	public String buildFiveStarsUrl(Context context) {

		if (!isLogin())
			return null;

		// op is fixed to updateuserfivestars, and atid comes from
		// BookActionHelper.perfectCommentId.
		String urlTemplate = ApiUrls.primaryApiUrl + "User/?vw=nml&op=%s&atid=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
		String tk = getToken();
		tk = URLEncoder.encode(tk);

		String classifiedUrl = String.format(urlTemplate, "updateuserfivestars", BookActionHelper.perfectCommentId, tk, isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
		return classifiedUrl;
	}

	public String buildRemKeywordUrl(Context context) {

		if (!isLogin())
			return null;

		// vsn and cid are fixed in this template instead of being taken from KJApplicationInfo.
		String urlTemplate = ApiUrls.primaryApiUrl + "Book/?vw=nml&op=%s&tk=%s&ak=tkr_android&vsn=2000000&cid=0";
		String tk = getToken();
		tk = URLEncoder.encode(tk);

		String classifiedUrl = String.format(urlTemplate, "getremkeyword", tk);

		return classifiedUrl;
	}

	public String buildBtonUrl(Context context, String bton) {
		if (!isLogin())
			return null;

		// bton is URL-encoded before insertion.
		String urlTemplate = ApiUrls.secondaryApiUrl + "Book/?vw=nml&op=%s&tk=%s&ak=tkr_android&&bton=%s";
		String tk = getToken();
		tk = URLEncoder.encode(tk);

		String classifiedUrl = String.format(urlTemplate, "getbookfrombton", tk, URLEncoder.encode(bton));

		return classifiedUrl;
	}

	public String buildPathUrl(Context context, String path) {

		if (!isLogin())
			return null;

		// Generic form of the session URL: any path on the mobile web host, with the token, login
		// mode, page size and version; null when not logged in.
		String urlTemplate = ApiUrls.mobileWebUrl + "%s?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
		String tk = getToken();
		tk = URLEncoder.encode(tk);

		String pathUrl = String.format(urlTemplate, path, tk, isAccountLogin() ? "ul" : "dl", Integer.toString(getPageWidth(context)),
				Integer.toString(getPageHeight(context)), KJApplicationInfo.version);

		return pathUrl;
	}

	/**
	 * Returns null when getToken gives a value that ListUtil.isValid rejects. When it does not
	 * return, the same detail URL is built in both branches.
	 */
	public String buildBookDetailUrl(Context context, String bookId, String cvType) {
		// The token check goes through ListUtil.isValid, and an empty bookId also gives null.
		String token = getToken();
		if (!ListUtil.isValid(token))
			return null;

		if (StringUtils.isEmpty(bookId))
			return null;

		boolean jumpToLocal = false;

		String bookDetailUrl = null;
		if(!ApiUrls.startPage.equals("home")){
			jumpToLocal = true;
			String urlTemplate = ApiUrls.mobileWebUrl + "BookDetail/Index/%s.chtml?id=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s";
			bookDetailUrl = String.format(urlTemplate, bookId, bookId, URLEncoder.encode(token), isAccountLogin() ? "ul" : "dl",
					Integer.toString(getPageWidth(context)), cvType, Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
		}
		
		else if (!jumpToLocal) {
			jumpToLocal = true;
			String urlTemplate = ApiUrls.mobileWebUrl + "BookDetail/Index/%s.chtml?id=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s";
			bookDetailUrl = String.format(urlTemplate, bookId, bookId, URLEncoder.encode(token), isAccountLogin() ? "ul" : "dl",
					Integer.toString(getPageWidth(context)), cvType, Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
		}

		return bookDetailUrl;
	}

	private String buildFormatUrl(Context context, String page) {
		// No login check and no token, unlike buildIndexUrl and buildPathUrl.
		String pageUrl = String.format(ApiUrls.mobileWebUrl + "%s?ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", page, isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
		return pageUrl;
	}

	private String buildIndexUrl(Context context, String path) {
		// Returns null when not logged in; otherwise builds path + "/index" with the session
		// parameters.
		if (!isLogin())
			return null;

		String urlTemplate = ApiUrls.mobileWebUrl + "%s/index?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
		String tk = getToken();
		tk = URLEncoder.encode(tk);

		String classifiedUrl = String.format(urlTemplate, path, tk, isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);

		return classifiedUrl;
	}

	public String buildSearchUrl(Context context, String values) {
		// Takes the token from the shared KJApplicationInfo.nbsApi instance rather than this one,
		// and fixes lw to ul. values is inserted as given, without URL encoding.
		String searchUrl = String.format(ApiUrls.mobileWebUrl
				+ "Search/List?tk=%s&ak=tkr_android&keyword=%s&lw=ul&ism=1&sc=&target=_blank&opvn=2&vsn=%s", URLEncoder
				.encode(KJApplicationInfo.nbsApi.getToken()), values, KJApplicationInfo.version);

		return searchUrl;
	}

	public String buildCommentUrl(Context context, String bookId) {
		// No login check; without a token, getToken supplies the empty string.
		String urlTemplate = ApiUrls.mobileWebUrl + "BookDetail/Comment/%s.chtml?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
		String commentUrl = String.format(urlTemplate, bookId, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);

		return commentUrl;
	}

	public String buildClassListUrl(Context context) {
		String urlTemplate = ApiUrls.mobileWebUrl + "/Class/List1/xsmf.chtml?cv=xsmf&target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		return String.format(urlTemplate, URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
	}

	public String buildPayWayUrl(Context context) {
		String urlTemplate = ApiUrls.mobileWebUrl + "User/Payway?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		return String.format(urlTemplate, URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
	}

	public String buildBookJsonUrl(String bookId) {
		// bookId fills both placeholders: id 123 gives serverUrl + "/book/123/bdu_123_4.json".
		String urlTemplate = ServerSetting.serverUrl + "/book/%s/bdu_%s_4.json";

		return String.format(urlTemplate, bookId, bookId);
	}

	public int getPageWidth(Context context) {
		// Buckets the screen height: up to 960 gives 640, 961 to 1280 gives 768, 1281 to 1920
		// gives 1080, and anything taller keeps the starting value 640. Example: a screen 1080
		// pixels high gives 768.
		int pageWidth = 640;

		int screenHeight = AndroidUtils.getScreenHeight(context);
		if (screenHeight <= 800)
			pageWidth = 640;
		else if (screenHeight <= 960)
			pageWidth = 640;
		else if (screenHeight <= 1280 && screenHeight > 960)
			pageWidth = 768;
		else if (screenHeight <= 1920 && screenHeight > 1280)
			pageWidth = 1080;

		return pageWidth;
	}

	public int getPageHeight(Context context) {
		// Same buckets as getPageWidth, except that heights of 800 or less give 480; taller than
		// 1920 falls back to 640. Examples: 720 gives 480 and 1920 gives 1080.
		int pageHeight = 640;

		int screenHeight = AndroidUtils.getScreenHeight(context);
		if (screenHeight <= 800)
			pageHeight = 480;
		else if (screenHeight <= 960)
			pageHeight = 640;
		else if (screenHeight <= 1280 && screenHeight > 960)
			pageHeight = 768;
		else if (screenHeight <= 1920 && screenHeight > 1280)
			pageHeight = 1080;

		return pageHeight;
	}

	public String buildChannelUrl(Context context, String classification, String channelAddr, String target) {

		// Returns null for an empty classification.
		if (StringUtils.isEmpty(classification))
			return null;

		String urlTemplate = ApiUrls.mobileWebUrl + "%s/?cv=%s%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		// cv is channelAddr with target appended directly, so target must begin with & to form
		// separate parameters. Example: classification "Classified/List", address "abc" and target
		// "&ishide=1&target=_blank" give …Classified/List/?cv=abc&ishide=1&target=_blank&tk=….
		String channelUrl = String.format(urlTemplate, classification, channelAddr, (target == null ? "" : target),
				URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getPageWidth(context)),
				Integer.toString(getPageHeight(context)), KJApplicationInfo.version);

		return channelUrl;
	}

	private String getAdTypeName(String type) {
		String typeName = null;

		// Case-insensitive map from ad type code to the page name used under Classified/: hot,
		// free, sale, bl and blr. Any other type, or null, gives null.
		if (type != null) {
			if (type.equalsIgnoreCase("hot"))
				typeName = "Hot";
			else if (type.equalsIgnoreCase("free"))
				typeName = "LimitFree";
			else if (type.equalsIgnoreCase("sale"))
				typeName = "SalePrice";
			else if (type.equalsIgnoreCase("bl"))
				typeName = "List";
			else if (type.equalsIgnoreCase("blr"))
				typeName = "List1";
		}

		return typeName;
	}

	public String buildAdUrl(Context context, NBSAdInfo adInfo) {

		// Returns null when the type has no page name; goUrl serves as cv on the Classified page.
		String adTypeName = getAdTypeName(adInfo.type);
		if (adTypeName == null)
			return null;

		String cv = adInfo.goUrl;
		String target = null;
		if (adInfo.type.equalsIgnoreCase("bl") || adInfo.type.equalsIgnoreCase("blr")) {
			target = "&ishide=1&target=_blank";
		}

		return buildChannelUrl(context, "Classified/" + adTypeName, cv, target);
	}

	public String buildChannelAdUrl(Context context, NBSAdInfo adInfo) {
		String cv = adInfo.goUrl;
		return buildChannelUrl(context, "Channel/" + "Index", cv, null);
	}

	public String buildCooperationAdUrl(Context context, NBSAdInfo adInfo) {
		String cv = adInfo.goUrl;
		return buildChannelUrl(context, "Cooperation/" + "Index", cv, "&target=_blank");
	}

	private String buildActivityAdUrl(Context context, NBSAdInfo adInfo) {

		// goUrl is used as the atid value, followed by &bn=1, on the fixed
		// Activity/BookActivityDetail page.
		String classification = adInfo.goUrl;
		String target = "&bn=1";
		String urlTemplate = ApiUrls.mobileWebUrl + "%s/?atid=%s%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
		String adUrl = null;
		if (!StringUtils.isEmpty("Activity/BookActivityDetail")) {
			adUrl = String.format(urlTemplate, "Activity/BookActivityDetail", classification, (target == null ? "" : target),
					URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getPageWidth(context)),
					Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
		}

		return adUrl;
	}

	private String buildSubjectAdUrl(Context context, NBSAdInfo adInfo) {

		// Links on the mobile web host (compared without case) get the session parameters appended
		// with ? or &, depending on whether a query already exists: mobileWebUrl + "a?x=1" becomes
		// …a?x=1&tk=…. Other links become the cv of the Class/Subject/rmzt.chtml channel page. An
		// empty goUrl gives null.
		String goUrl = adInfo.goUrl;
		String adUrl = null;
		if (StringUtils.isEmpty(goUrl))
			adUrl = null;
		else if (goUrl.toLowerCase().startsWith(ApiUrls.mobileWebUrl.toLowerCase())) {
			// 站内链接直接追加登录参数
			String urlTemplate = "%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

			String token = URLEncoder.encode(this.getToken());
			adUrl = String.format(urlTemplate, goUrl, goUrl.contains("?") ? "&" : "?", token, isAccountLogin() ? "ul" : "dl",
					Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
		} else
			adUrl = buildChannelUrl(context, "Class/" + "Subject/rmzt.chtml", goUrl, "");

		return adUrl;
	}

	
	
	private String appendAuthParams(Context context, String goUrl) {
		// 站外链接原样返回
		String adUrl = goUrl;
		// Same on-site rule as buildSubjectAdUrl, but an off-site link comes back unchanged
		// instead of being wrapped in a channel page.
		if (StringUtils.isEmpty(goUrl))
			adUrl = null;
		else if (goUrl.toLowerCase().startsWith(ApiUrls.mobileWebUrl.toLowerCase())) {
			String urlTemplate = "%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
			String token = URLEncoder.encode(this.getToken());
			adUrl = String.format(urlTemplate, goUrl, goUrl.contains("?") ? "&" : "?", token, isAccountLogin() ? "ul" : "dl",
					Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
		}
		return adUrl;
	}



	public String buildAdUrlByType(Context context, NBSAdInfo adInfo) {
		// 可能的广告目标
		if (adInfo.isBookDetail())
			return buildBookDetailUrl(context, adInfo.goUrl, "usertip");
		else if (adInfo.isActivity())
			return buildActivityPageUrl(context);

		// The checks run in a fixed order and the first match wins: book detail, activity, a known
		// ad type name, then spec-sub, web, cooperation, promotion and subject; no match gives
		// null. Reordering changes which URL an ad that passes several checks gets.
		String adTypeName = getAdTypeName(adInfo.type);
		if (adTypeName != null)
			return buildAdUrl(context, adInfo);
		else if (adInfo.isSpecSub())
			return buildChannelAdUrl(context, adInfo);
		else if (adInfo.isWebAD())
			return appendAuthParams(context, adInfo.goUrl);
		else if (adInfo.isCooperation())
			return buildCooperationAdUrl(context, adInfo);
		else if (adInfo.isPromotion())
			return buildActivityAdUrl(context, adInfo);
		else if (adInfo.isSubject())
			return buildSubjectAdUrl(context, adInfo);
		else
			return null;
	}

	// 账号问题时清除token
	private void clearTokenOnError(Context context, int errCode) {
		// Only code -1 acts, and only on the in-memory token. The saved login is untouched, so
		// getToken keeps falling back to the stored token until a new login saves a replacement.
		if (-1 == errCode) {
			if (!ListUtil.isInvalid(loginInfo)) {
				loginInfo.token = null;
				// 服务器用户token验证失败
				System.out.println("重新登录...");
			}
		}
	}

	// 获取在线书城书籍信息后,更新书架中的章节数量
	protected void updateBookVolumeInfo(NBSBookInfo bookInfo) {

		// Runs only when ListUtil.isValid rejects the session user name. It rewrites vct and es on
		// every cached bookshelf record whose book id matches, then saves the whole list back. A
		// non-numeric book id throws NumberFormatException, which is caught below, so nothing is
		// saved.
		if (ListUtil.isInvalid(bookInfo) || ListUtil.isValid(loginInfo.userName))
			return;
		try {
			long bookId = Long.parseLong(bookInfo.id);
			List<BookRecord> list = AppSettings.BookshelfCache.loadAll();
			if (ListUtil.isValid(list)) {
				for (BookRecord record : list) {
					BookUrl url = record.url;

					if (ListUtil.isValid(url) && ListUtil.isValid(url.bookId)) {
						if (bookId == url.bookId) {
							record.vct = "" + bookInfo.volumeCount;
							record.es = bookInfo.es;
						}
					}
				}
			}
			AppSettings.BookshelfCache.saveAll(list);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String buildShareUrl(Context context) {
		// notifyShare runs as a side effect every time this URL is built.
		ReadingService.notifyShare();
		String urlTemplate = ApiUrls.mobileWebUrl + "Share/Index?target=_blank" + "&target=_blank" + "&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		String shareurl = String.format(urlTemplate, URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);

		return shareurl;

	}

	public void fetchMemberConfig(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Each element of the reply becomes a MemberConfigModel through Gson. An empty reply gives
		// null, and a parse error or a request failure gives onFailed(null).
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "MemberConfig");

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array.length() > 0) {

						Gson gson = new Gson();
						List<MemberConfigModel> memberConfigModels = new ArrayList<MemberConfigModel>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							MemberConfigModel memberConfigModel = gson.fromJson(jsonObject.toString(), MemberConfigModel.class);
							memberConfigModels.add(memberConfigModel);
						}
						super.onFinished(memberConfigModels);
					} else {
						super.onFinished(null);
					}
				} catch (Exception e) {
					super.onFailed(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(null);
			}
		};

		String url = ApiUrls.secondaryApiUrl + "Config/Default.ashx";
		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.dispatchAsync(url, params, headers, callback, errorHandler);

	}

	public String buildScoreMarketUrl(Context context) {
		String urlTemplate = ApiUrls.mobileWebUrl + "Share/ScoreMarket?target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		return String.format(urlTemplate, URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
	}

	public String buildScoreAddUrl(Context context) {
		String urlTemplate = ApiUrls.mobileWebUrl + "Share/ScoreAddInfo?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		return String.format(urlTemplate, URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
	}

	public String buildScoreReduceUrl(Context context) {
		String urlTemplate = ApiUrls.mobileWebUrl + "Share/ScoreReduceInfo?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		return String.format(urlTemplate, URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
	}

	public String buildTaskUrl(Context context) {
		String urlTemplate = ApiUrls.mobileWebUrl + "User/Task?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

		return String.format(urlTemplate, URLEncoder.encode(this.getToken()), isAccountLogin() ? "ul" : "dl",
				Integer.toString(getPageWidth(context)), Integer.toString(getPageHeight(context)), KJApplicationInfo.version);
	}

	// 提交签到信息
	public boolean submitUserSignInfo(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Posts to the secondary API's promotion path and maps the first reply object to SignInfo
		// with Gson. An empty array makes getJSONObject throw, so the listener gets null; a failed
		// request gives onFailed(null).
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "summitUsersign");
		params.put("ak", "tkr_android");
		ApiCallback callback = new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				SignInfo signInfo = null;
				try {
					JSONArray array = (JSONArray) result;
					if (array != null) {
						JSONObject jsonObject = array.getJSONObject(0);

						Gson gson = new Gson();
						signInfo = gson.fromJson(jsonObject.toString(), SignInfo.class);
					}
					super.onFinished(signInfo);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(null);
			}
		};

		String url = ApiUrls.secondaryApiUrl + "promotion/";
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.dispatchAsync(url, params, headers, callback, errorHandler);
	}

	// 获取新手任务
	public boolean fetchUserTask(Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		// Same promotion path and Gson mapping as submitUserSignInfo, into NewComerTask. Here a
		// parse error, including an empty array, gives onFailed(null) rather than a null result.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "getusertask");
		params.put("ak", "tkr_android");

		ApiCallback callback = new ApiCallback(listener) {

			@Override
			public void onFinished(Object result) {
				NewComerTask newComerTask = null;
				try {
					JSONArray array = (JSONArray) result;
					if (array != null) {
						JSONObject jsonObject = array.getJSONObject(0);

						Gson gson = new Gson();

						newComerTask = gson.fromJson(jsonObject.toString(), NewComerTask.class);
					}
					super.onFinished(newComerTask);
				} catch (Exception e) {
					super.onFailed(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(null);
			}
		};

		String url = ApiUrls.secondaryApiUrl + "promotion/";
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.dispatchAsync(url, params, headers, callback, errorHandler);
	}

	// 提交新手任务
	public boolean submitUserTask(int status, Context context, final ResultListener listener, ApiErrorHandler errorHandler) {
		// status is sent as taskid, and taskst is fixed at 4. The listener hears about success
		// only when the reply's rs is 1; any other rs, or an empty reply, produces no callback.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "summitusertask");
		params.put("ak", "tkr_android");
		params.put("taskid", String.valueOf(status));
		params.put("taskst", String.valueOf(4));

		ApiCallback callback = new ApiCallback(listener) {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray array = (JSONArray) result;
					if (array != null && array.length() >0) {
						JSONObject jsonObject = array.getJSONObject(0);

						int taskstatus = jsonObject.getInt("rs");

						if (1 == taskstatus) {
							super.onFinished(null);
						}
					}
				} catch (Exception e) {
					super.onFailed(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(null);
			}
		};

		String url = ApiUrls.secondaryApiUrl + "promotion/";
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.dispatchAsync(url, params, headers, callback, errorHandler);
	}

	public void payWithAlipay(Context context, RechargeOrder rechargeOrder, ResultCallback resultCallback) {

		// Creates a payment order on the trade endpoint. The order number goes in pwy, my is the
		// amount cut to an integer, amt is amountFen, and the title embeds the amount in fixed
		// text. Example: amount 6.5 sends my "6". A non-empty extraInfo becomes pmid.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("ak", "tkr_android");
		params.put("op", "aopalipay");
		params.put("appid", "xxxxxxxxxxxx");
		params.put("title", "充值"+rechargeOrder.amount+"元");
		params.put("pwy", rechargeOrder.orderNo);
		params.put("my", ""+(int)rechargeOrder.amount);
		params.put("amt", ""+rechargeOrder.amountFen);
		if (!TextUtils.isEmpty(rechargeOrder.extraInfo)) {
			params.put("pmid", rechargeOrder.extraInfo);
		}

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.requestAsyncWithCallback("trade", params, headers, new ApiCallback(resultCallback) {

			@Override
			public void onFinished(Object result) {
				super.onFinished(result);
			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(error);
			}
		}, null);
	}

	public void fetchHelpInfo(Context context, String nk, ResultCallback resultCallback) {

		// Sends nk to the Helpinfo endpoint and passes the raw reply or error straight through; no
		// error handler is given.
		HashMap<String, String> headers = buildHeaders(context);
		HashMap<String, String> params = buildBaseParams(true);

		params.put("op", "gethelpinfocontent");
		params.put("nk", nk);

		NBSApiExecuter executer = new NBSApiExecuter(context);

		executer.requestAsyncWithCallback("Helpinfo", params, headers, new ApiCallback(resultCallback) {

			@Override
			public void onFinished(Object result) {

				super.onFinished(result);

			}

			@Override
			public void onFailed(NBSError error) {
				super.onFailed(error);
			}
		}, null);

	}
}
