/*
 * Singleton over the application context that wraps ApiClient requests. Each request parses the
 * body into a JSONObject and treats "st" equal to 1 as success; anything else becomes a failure,
 * with text taken from "em" or a fixed network-error message. register chains the steps: it
 * rejects an empty code, then verifies the code, and only after that asks AccountClient to create
 * the account. A wrong code therefore never reaches registration.
 */
package com.free.hot.accountsystem.client;

import android.content.Context;
import android.text.TextUtils;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.umeng.analytics.AnalyticsConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS-code steps of the account screens: asks the SMS host for a code for a phone number and an
 * action (AccountAction: "zc" register, "bd" bind, "zh" find password), checks a code, and
 * registers a phone number with the code it was sent. Callbacks run on the main thread.
 */
public class AccountManager {

    /**
     * Shown to the user whenever the request itself fails, or the server answer has no "em" text.
     */
    private static final String NETWORK_ERROR = "网络请求异常，请稍后重试";

    /**
     * volatile so the double-checked creation in getClient publishes a fully built instance to
     * other threads.
     */
    private static volatile AccountManager instance;

    private final Context appContext;

    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not
     * stored by the singleton.
     */
    private AccountManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static AccountManager getClient(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Asks for an SMS code for phone, for the given action.
     */
    public void bindPhone(String phone, String action, final MessageCallback callback) {
        RequestParams params = new RequestParams();
        params.put("mob", phone);
        // The action and the app's Umeng channel go into the URL itself; the phone number is the
        // only request parameter.
        String url = ApiUrls.buildAccountUrl(action, AnalyticsConfig.getChannel(appContext));
        ApiClient.request(url, params, new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String body) {
                return toJson(body);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // A body that is not JSON parses to null and lands in the failure branch, where
                // message turns it into NETWORK_ERROR.
                if (json != null && json.optInt("st") == 1) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onFailure(message(json));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    // The transport's code and message are dropped, so the user always sees the
                    // same network text.
                    callback.onFailure(NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Checks the SMS code sent to phone for the given action. On success the answer's dt holds
     * "tk", the token of the account that has this phone number ("" when there is none).
     */
    public void verifyCode(String phone, String code, String action, final JsonCallback callback) {
        RequestParams params = new RequestParams();
        params.put("mob", phone);
        params.put("code", code);
        params.put("type", action);
        // Unlike bindPhone, the action is sent as the "type" parameter to one fixed account URL.
        ApiClient.request(ApiUrls.getAccountUrl(), params, new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String body) {
                return toJson(body);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // With no callback the answer is ignored entirely.
                if (callback == null) {
                    return;
                }
                if (json != null && json.optInt("st") == 1) {
                    callback.onSuccess(json);
                } else {
                    // JsonCallback's failure carries no text, so the caller cannot tell a rejected
                    // code from an unreadable answer or a network error.
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Registers phone with password, after checking the SMS code sent to it for action. On
     * success the new account is signed in (its token is kept by AccountClient).
     */
    public void register(final String phone, final String password, final String code, String action,
                         final MessageCallback callback) {
        // An empty or null code is rejected locally, before any request is made.
        if (TextUtils.isEmpty(code)) {
            if (callback != null) {
                callback.onFailure("请输入验证码");
            }
            return;
        }
        verifyCode(phone, code, action, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The verify answer is not used further. AccountClient receives the phone, code
                // and password in that order, plus an empty fourth argument.
                AccountClient.getInstance().register(phone, code, password, "", new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (callback != null) {
                            // An empty server message falls back to the network text.
                            callback.onFailure(TextUtils.isEmpty(message) ? NETWORK_ERROR : message);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onFailure(NETWORK_ERROR);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    // Every verify failure arrives here, network errors included, so all of them
                    // read as a wrong code.
                    callback.onFailure("验证码错误");
                }
            }
        });
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON, so callers test for null.
     */
    private static JSONObject toJson(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Takes "em" from the answer; a null answer or an empty "em" gives NETWORK_ERROR. For example
     * {"st":0} yields NETWORK_ERROR, and {"st":0,"em":"x"} yields "x".
     */
    private static String message(JSONObject json) {
        String em = json == null ? "" : json.optString("em");
        return TextUtils.isEmpty(em) ? NETWORK_ERROR : em;
    }
}
