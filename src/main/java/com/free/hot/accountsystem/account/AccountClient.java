/*
 * Keeps one process-wide client that gathers the screen size, app version and device identifiers
 * once, then sends account requests (phone login, registration, profile fetch and update, phone
 * binding, password reset and change, avatar list) through ApiClient. Each request turns the
 * response body into a JSONObject in its own parse override, branches on the integer "st" key, and
 * reports to an optional callback that may be null. Successful login, registration and password
 * calls store the "tk" value through UserManager. Profile fetches copy fields into PrefsHelper
 * through saveUserInfo and then post EventBus events. The signInCoins and inLimitedState fields
 * are filled by these responses and read back through the getters.
 */
package com.free.hot.accountsystem.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.free.hot.accountsystem.callback.ActionCallback;
import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.zh.base.readermodule.storage.FileUtils;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.task.TaskManager;
import com.zh.base.AppContext;
import com.zh.base.event.UserChangedEvent;
import com.zh.base.event.UserInfoEvent;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.Logger;
import com.zh.base.thread.PasswordEncoder;
import com.zh.base.thread.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountClient {

	private Context appContext;

	/**
	 * Pixel size of the display, captured once in the constructor and sent as "res" in the form
	 * width X height, for example 1080X1920. Later rotation or resizing is not picked up.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * These are filled inside the constructor's try block. They keep null or 0 if
	 * getPackageManager or getPackageInfo throws first.
	 */
	private String versionName;
	private int versionCode;
	private String packageName;
	/**
	 * Written only by saveUserInfo as the inverse of the "its" flag. It stays false until a
	 * profile fetch succeeds.
	 */
	private boolean inLimitedState;
	/**
	 * Set from "gc" on a successful login or registration when "in" is true, and reset to 0
	 * otherwise.
	 */
	private int signInCoins;

	/**
	 * Read once in the constructor in the order imei, androidId, macAddress. Because they share
	 * one try block, a throw at any step leaves that field and every later one null.
	 */
	private String imei;
	private String androidId;
	private String macAddress;
    public int getSignInCoins() {
        return signInCoins;
    }
    public boolean isInLimitedState() {
        return inLimitedState;
    }

    /**
     * Also called from the login and registration responses, so a manual value is replaced by the
     * next such response.
     */
    public void setSignInCoins(int signInCoins) {
        this.signInCoins = signInCoins;
    }


	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private static volatile AccountClient instance = null;

	private AccountClient(Context context) {

		// The application context lives as long as the process, so the singleton does not keep the
		// caller's context alive.
		appContext = context.getApplicationContext();
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// One try covers every lookup, so the first exception skips all remaining steps and the
		// object is still created with whatever was set so far.
		try {

			PackageManager manager = context.getPackageManager();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			packageName = context.getPackageName();
			imei = tm.getDeviceId();

			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Runs last, so any earlier failure means no MAC lookup is attempted.
			macAddress = getMacAddress2(appContext);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// Reads the MAC address from sysfs (wlan0, then eth0), falling back to WifiManager
	private String getMacAddress2(Context context){

        String macAddress2 = FileUtils.readFile("/sys/class/net/wlan0/address");
        if (TextUtils.isEmpty(macAddress2)) macAddress2 = FileUtils.readFile("/sys/class/net/eth0/address");
        if (TextUtils.isEmpty(macAddress2)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress2 = info.getMacAddress();
        }
        // Trimming strips surrounding whitespace from whichever source supplied the value. A null
        // or empty result is returned unchanged.
        if (!TextUtils.isEmpty(macAddress2)) macAddress2 = macAddress2.trim();

		return macAddress2;
	}

	/**
	 * Lazy creation with a second null check inside the lock, so two racing threads build at most
	 * one instance. AppContext.getContext() must already return a usable context on the first
	 * call.
	 */
	public static AccountClient getInstance() {
		if (instance == null) {
			synchronized (AccountClient.class) {
				if (instance == null) {
                    instance = new AccountClient(AppContext.getContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Sends the phone number, encoded password, device and OS details, with "dt" and "un" sent
	 * empty. If PasswordEncoder.encode throws, "pw" is left out and the request is still sent.
	 */
	public void loginByPhone(String phone, String password, final ActionCallback callback) {

		RequestParams params = new RequestParams();
		params.put("mob", phone).put("dt", "").put("os", "android")
				.put("res", screenWidth + "X" + screenHeight).put("osv", Build.VERSION.RELEASE)
				.put("un", "").put("mod", Build.MODEL);

		try {
			params.put("pw", PasswordEncoder.encode(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("imei", imei);

        ApiClient.request(ApiUrls.signIn(), params, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

			@Override
			public void onSuccess(JSONObject jsonRoot) {
				super.onSuccess(jsonRoot);
				if (jsonRoot == null) {

					if (callback != null) {
						callback.onFail();
					}
				} else {

					// Only "st" equal to 1 counts as success. Any other value, including a missing
					// key that optInt reads as 0, goes to onFail.
					if (jsonRoot.optInt("st") == 1) {

						JSONObject dt = jsonRoot.optJSONObject("dt");

						// The token is stored before the callback fires, so the caller's onSuccess
						// can issue authenticated requests right away.
						UserManager.getInstance().setToken(dt.optString("tk"));

						PrefsHelper.getInstance().putString("USER_NAME", dt.optString("un"));
						// Example: "in" true with "gc" 20 gives signInCoins 20, while "in" false
						// stores 0 and clears a value left by an earlier login.
						if (dt.optBoolean("in")) {
							setSignInCoins(dt.optInt("gc"));
						} else {
							setSignInCoins(0);
						}
						if (callback != null) {
							callback.onSuccess();
						}
					} else {

						if (callback != null) {
							callback.onFail();
						}
					}
					// Runs after the callback has been told of success, and only for "st" 1, so
					// the task list reload starts after the caller has reacted.
					if (jsonRoot!=null&& jsonRoot.optInt("st") == 1){
					    TaskManager.getInstance().loadTasks(true,null);
                    }
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				super.onFailure(statusCode, responseBody);
				if (callback != null) {
					callback.onFail();
				}
			}

		});

	}


    /**
     * Unlike loginByPhone, this sends the MAC address and the given nickname, and does not catch
     * encoder errors. An exception from PasswordEncoder.encode reaches the caller before any
     * request is sent.
     */
    public void register(final String phone, String code, String pw, String blnickname, final StatusCallback callback) {
        // 远程连接请求
        RequestParams requestParams = new RequestParams();
        requestParams.put("lp", phone);
        requestParams.put("mac", macAddress);
        requestParams.put("ti", code);
        requestParams.put("mod", Build.MODEL);
        requestParams.put("dt", "");
        requestParams.put("os", "android");
        requestParams.put("res", screenWidth + "X" + screenHeight);
        requestParams.put("un", blnickname);
        requestParams.put("sex", "");
        requestParams.put("osv", Build.VERSION.RELEASE);
		requestParams.put("pw", PasswordEncoder.encode(pw));
        requestParams.put("imei", imei);

        requestParams.put("dt", "");
        requestParams.put("tp", "");
        requestParams.put("brand", "");
        requestParams.put("tit", "");
        requestParams.put("ic","");

		String url = ApiUrls.register();
		ApiClient.request(url, requestParams, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
			public void onSuccess(JSONObject jsonRoot) {
				super.onSuccess(jsonRoot);
				if (jsonRoot == null) {
                    if (callback != null)
						callback.onFailure("");
				} else {
					// Success is reported even when "dt" is absent. In that case no token, user
					// name or coin value is stored.
					if (jsonRoot.optInt("st") == 1) {
                        JSONObject dt = jsonRoot.optJSONObject("dt");
						if (dt != null) {
                            UserManager.getInstance().setToken(dt.optString("tk"));
                            PrefsHelper.getInstance().putString("USER_NAME", dt.optString("un"));
							if (dt.optBoolean("in")) {
                                setSignInCoins(dt.optInt("gc"));
							} else {
                                setSignInCoins(0);
							}
						}
						if (callback != null) {
							callback.onSuccess();
						}
                    } else if (jsonRoot.optInt("st") == -1) {
                        Logger.logError("login error : " + jsonRoot.optString("em"));
						if (callback != null) {
							callback.onComplete();
						}
					} else {

						if (callback != null) {
							callback.onFailure(jsonRoot.optString("em"));
						}
					}
                    if (jsonRoot!=null&& jsonRoot.optInt("st") == 1){
                        TaskManager.getInstance().loadTasks(true,null);
                    }
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				super.onFailure(statusCode, responseBody);
                // Failures are tracked with a "login : " prefix followed by the raw response body.
                Analytics.getInstance().trackRequestFailure("login : " + responseBody);
				if (callback != null) {
					callback.onFailure("");
				}
			}

		});
	}


	/**
	 * Requests the profile without parameters. On "st" 1, saveUserInfo writes PrefsHelper before
	 * UserChangedEvent and UserInfoEvent(false) are posted, so subscribers that read the stored
	 * values see the new ones.
	 */
	public void refreshUserInfo(final StatusCallback callback){

        String url = ApiUrls.getUserInfo();
        ApiClient.request(url, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            public void onSuccess(JSONObject jsonRoot) {

                super.onSuccess(jsonRoot);
                if (jsonRoot == null) {
                    if (callback != null)
                        callback.onFailure("");
                } else {

                    if (jsonRoot.optInt("st") == 1) {
                        JSONObject dt = jsonRoot.optJSONObject("dt");
                        saveUserInfo(dt);
                        EventBus.getDefault().post(new UserChangedEvent());
                        EventBus.getDefault().post(new UserInfoEvent(false));
                        if (callback != null)
                            callback.onSuccess();
                    } else if (jsonRoot.optInt("st") == -1) {
                        if (callback != null)
                            callback.onComplete();
                    } else {
                        if (callback != null)
                            callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                super.onFailure(statusCode, responseBody);
                Analytics.getInstance().trackRequestFailure("getUserInfo : " + responseBody);
                // A network failure still marks the user as checked in through UserManager before
                // the callback is told of the failure.
                UserManager.getInstance().setCheckedIn();
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });


	}

    /**
     * Same flow as the one-argument overload, except that autoshowrecharge is passed to
     * UserInfoEvent in place of false.
     */
    public void refreshUserInfo(final StatusCallback callback,final boolean autoshowrecharge){

        String url = ApiUrls.getUserInfo();
        ApiClient.request(url, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            public void onSuccess(JSONObject jsonRoot) {

                super.onSuccess(jsonRoot);
                if (jsonRoot == null) {
                    if (callback != null)
                        callback.onFailure("");
                } else {
                    if (jsonRoot.optInt("st") == 1) {
                        JSONObject dt = jsonRoot.optJSONObject("dt");
                        saveUserInfo(dt);
                        EventBus.getDefault().post(new UserChangedEvent());
                        EventBus.getDefault().post(new UserInfoEvent(autoshowrecharge));
                        if (callback != null)
                            callback.onSuccess();
                    } else if (jsonRoot.optInt("st") == -1) {
                        if (callback != null)
                            callback.onComplete();
                    } else {
                        if (callback != null)
                            callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                super.onFailure(statusCode, responseBody);
                Analytics.getInstance().trackRequestFailure("getUserInfo : " + responseBody);
                UserManager.getInstance().setCheckedIn();
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });


    }

    /**
     * org.json optString returns an empty string for a missing key, never null, so each string
     * store below runs and a missing key overwrites the stored value with "". Missing numbers are
     * stored as 0 and missing booleans as false, for example a response without "age" stores
     * USER_AGE 0.
     */
    private void saveUserInfo(JSONObject dt){
        String val = dt.optString("un");
        if (val!=null){
            PrefsHelper.getInstance().putString("USER_NAME", val);
        }
        val = dt.optString("on");
        if (val != null) {
            UserManager.getInstance().setNickName(val);
        }

        val = dt.optString("mob");
        if (val != null) {
            PrefsHelper.getInstance().putString("PHONE_NUMBER", val);
        }
        val = dt.optString("ic");
        if (val != null) {
            PrefsHelper.getInstance().putString("USER_IMG_URL", val);
        }
        val = dt.optString("sex");
        if (val != null) {
            PrefsHelper.getInstance().putString("USER_SEX", val);
        }
        int vals = dt.optInt("age");
        PrefsHelper.getInstance().putInt("USER_AGE", vals);
        boolean valb = dt.optBoolean("iv");
        PrefsHelper.getInstance().putBoolean("USER_VIP", valb);
        vals = dt.optInt("tsc");
        PrefsHelper.getInstance().putInt("USER_TODAY_COINS", vals);
        vals = dt.optInt("gc");
        PrefsHelper.getInstance().putInt("USER_SIGN_IN", vals);
        vals = dt.optInt("rc");
        PrefsHelper.getInstance().putInt("USER_RECHARGE_COINS",vals);
        valb = dt.optBoolean("hr");
        PrefsHelper.getInstance().putBoolean("USER_IS_RECHARGED",valb);
        val = dt.optString("ulve");
        PrefsHelper.getInstance().putString("VIP_END",val);
        vals = dt.optInt("ulvr");
        PrefsHelper.getInstance().putInt("USER_VIP_TIME", vals);
        vals = dt.optInt("cysc");
        UserManager.getInstance().setCheckInDay(vals);
        // One flag drives both results. "its" true gives inLimitedState false and setCheckedIn,
        // while false or missing gives inLimitedState true and clearCheckIn.
        inLimitedState = !dt.optBoolean("its");

        if (dt.optBoolean("its")) {

            UserManager.getInstance().setCheckedIn();
        } else {

            UserManager.getInstance().clearCheckIn();
        }
    }

    /**
     * Sends the phone number and encoded password only. A body that fails to parse reaches the
     * empty null branch, so the callback gets no call in that case.
     */
    public void bindPhone(String phone, String password, final StatusCallback callback) {
        RequestParams params = new RequestParams();
        params.put("mob", phone);
        params.put("pw", PasswordEncoder.encode(password));
        ApiClient.request(ApiUrls.bindMobile(), params, new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            public void onSuccess(JSONObject jsonRoot) {
                super.onSuccess(jsonRoot);
                if (jsonRoot == null) {
                } else {

                    // Same three-way split as in register: 1 is success, -1 is onComplete, and
                    // anything else passes the "em" text to onFailure.
                    if (jsonRoot.optInt("st") == 1) {

                        if (callback != null) {
                            callback.onSuccess();
                        }

                    } else if (jsonRoot.optInt("st") == -1) {

                        if (callback != null) {
                            callback.onComplete();
                        }

                    } else {

                        if (callback != null) {
                            callback.onFailure(jsonRoot.optString("em"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                super.onFailure(statusCode, responseBody);
                Analytics.getInstance().trackRequestFailure("bindPhone : " + responseBody);
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });

    }

    /**
     * Age is sent as its decimal string, for example 25 becomes "25". Nothing is written locally,
     * so stored profile values change only after a later refreshUserInfo.
     */
    public void changeUserInfo(String ic , String nickn , String sex,int age, final StatusCallback callback){

        RequestParams params = new RequestParams();
        params.put("ic", ic);
        params.put("on", nickn);
        params.put("sex", sex);
        params.put("age", String.valueOf(age));

        String url = ApiUrls.updateUserInfo();
        ApiClient.request(url, params, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            public void onSuccess(JSONObject jsonRoot) {

                super.onSuccess(jsonRoot);

                if (jsonRoot == null) {
                    if (callback != null)
                        callback.onFailure("");
                } else {

                    if (jsonRoot.optInt("st") == 1) {

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else if (jsonRoot.optInt("st") == -1) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {

                        if (callback != null) {
                            callback.onFailure(jsonRoot.optString("em"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                super.onFailure(statusCode, responseBody);
                Analytics.getInstance().trackRequestFailure("changeUserInfo : " + responseBody);
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });


    }


	/**
	 * Sends only the encoded password, with an encoder error caught so the request still goes out
	 * without "pw". The JsonCallback receives the whole parsed response on success.
	 */
	public void findPassword(String password, final JsonCallback callback) {

		RequestParams params = new RequestParams();
		try {
			params.put("pw", PasswordEncoder.encode(password));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = ApiUrls.forgotPwd();
		ApiClient.request(url, params, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
			public void onSuccess(JSONObject jsonRoot) {
				super.onSuccess(jsonRoot);
				if (jsonRoot == null) {

					if (callback != null) {
						callback.onFailure();
					}

				} else {

					if (jsonRoot.optInt("st") == 1) {

						JSONObject dt = jsonRoot.optJSONObject("dt");

                        // optString never returns null, so on every "st" 1 response setToken runs,
                        // with "" when "tk" is absent.
                        if (dt.optString("tk") != null) {

                            UserManager.getInstance().setToken(dt.optString("tk"));
                        }

						if (callback != null) {
							callback.onSuccess(jsonRoot);
						}

					} else {
						if (callback != null) {
							callback.onFailure();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				super.onFailure(statusCode, responseBody);
				Analytics.getInstance().trackRequestFailure("findPassword : " + responseBody);
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * The old password is encoded outside the try, so an encoder error there propagates. An error
	 * for the new password only drops "npw" from the request.
	 */
	public void changePassword(final String oldPassword, final String newPassword, final StatusCallback callback) {

		RequestParams params = new RequestParams();
		params.put("opw", PasswordEncoder.encode(oldPassword));
		try {
			params.put("npw", PasswordEncoder.encode(newPassword));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = ApiUrls.modifyPwd();
		ApiClient.request(url, params, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
			public void onSuccess(JSONObject jsonRoot) {
				super.onSuccess(jsonRoot);
				if (jsonRoot == null) {

				} else {

					if (jsonRoot.optInt("st") == 1) {

                        // The new password is encoded again at response time and saved under
                        // "PASSWORD" before the token update and callback. A null body skips every
                        // step and calls no callback.
                        PrefsHelper.getInstance().putString("PASSWORD", PasswordEncoder.encode(newPassword));

						JSONObject dt = jsonRoot.optJSONObject("dt");

                        if (dt.optString("tk") != null) {

                            UserManager.getInstance().setToken(dt.optString("tk"));
                        }

						if (callback != null) {
							callback.onSuccess();
						}

					} else if (jsonRoot.optInt("st") == -1) {
						if (callback != null) {
							callback.onComplete();
						}
					} else {

						if (callback != null) {
							callback.onFailure(jsonRoot.optString("em"));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				super.onFailure(statusCode, responseBody);
				if (callback != null) {
					callback.onFailure("");
				}
			}
		});
	}

	/**
	 * Passes the parsed object straight to the callback without checking "st". It can be null when
	 * the body is not valid JSON, so the caller has to inspect it.
	 */
	public void fetchAvatar(final JsonCallback callback) {

		String url = ApiUrls.getHeadImages();
		ApiClient.request(url, new ResponseCallback<JSONObject>() {

            @Override
            public JSONObject parse(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
			public void onSuccess(JSONObject jsonRoot) {
				super.onSuccess(jsonRoot);
				if (callback != null) {
					callback.onSuccess(jsonRoot);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody) {
				super.onFailure(statusCode, responseBody);
				// The failure is logged with a fixed message, and the status code and body are not
				// passed on to the callback.
				Logger.logError("getInstance head portrait failure");
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

}
