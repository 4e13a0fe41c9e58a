/*
 * Each call builds a parameter map and sends it through the shared send(), with an anonymous
 * RechargeTask as the listener. That task turns the reply text into a JSON object with toJson and
 * passes one value to the caller's listener through deliver. placeOrder goes to gatewayUrl, while
 * requestVerifyCode and submitVerifyCode post to a url the caller supplies. Every path ends in a
 * single deliver call, whether the reply arrives, the request fails, or the url is missing.
 */
package com.free.hot.os.android.net.recharge.sms.order;

import android.content.Context;

import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ApiErrorHandler;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.sms.gateway.Md5Util;
import com.free.hot.os.android.net.recharge.task.RechargeTask;
import com.free.hot.os.android.util.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Client of China Mobile's SMS-pay gateway: places the order of a charge point, asks for the SMS
 * verification code and submits it. The gateway is addressed under the configured server
 * (ServerSetting.serverUrl + "/cmcc/"); every failed request is reported as no answer (null), or
 * for a submit as the text "-1", never as a payment.
 */
public class SmsOrderClient {

    private static String gatewayUrl(String path) {
        return ServerSetting.serverUrl + "/cmcc/" + path;
    }

    /** Signature of an order: MD5 of the trade id and the consume code. */
    public String buildSign(String tid, String consumeCode) {
        // tid "T1" and consume code "C" sign md5Hex("T1C"); a null part counts as "", so null and
        // "" sign the same.
        return Md5Util.md5Hex((tid == null ? "" : tid) + (consumeCode == null ? "" : consumeCode));
    }

    /** Places the order; the listener gets a SmsVerifyInfo, or null when there is none. */
    public void placeOrder(Context context, String tid, String consumeCode, String date, String merchantId,
            final ResultListener listener, ApiErrorHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", tid == null ? "" : tid);
        params.put("consumeCode", consumeCode == null ? "" : consumeCode);
        params.put("orderTime", date == null ? "" : date);
        params.put("merchantId", merchantId == null ? "" : merchantId);
        // orderTime and merchantId are sent but are not part of the sign.
        params.put("sign", buildSign(tid, consumeCode));
        send(context, gatewayUrl("order"), params, new RechargeTask(context) {
            @Override
            public void onFinished(Object result) {
                JSONObject obj = toJson(result);
                SmsVerifyInfo info = null;
                // A reply without resultCode, or one that is not a JSON object, gives null rather
                // than an empty info.
                if (obj != null && obj.has("resultCode")) {
                    info = new SmsVerifyInfo();
                    info.resultCode = obj.optString("resultCode", "");
                    info.verifType = obj.optString("verifType", null);
                    info.smsVerifyCodeUrl = obj.optString("smsVerifyCodeUrl", null);
                    info.buttonSubmitUrl = obj.optString("buttonSubmitUrl", null);
                }
                deliver(listener, info);
            }

            @Override
            public void onFailed(NBSError error) {
                // A failed request also gives null, so the listener cannot tell it apart from an
                // unusable reply.
                deliver(listener, null);
            }
        }, handler);
    }

    /** Asks for the SMS code to be sent to phone; the listener gets a SmsSubmitResult or null. */
    public void requestVerifyCode(Context context, String url, String phone, final ResultListener listener,
            ApiErrorHandler handler) {
        // With no url, nothing is sent and the listener gets null at once.
        if (StringUtils.isEmpty(url)) {
            deliver(listener, null);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone == null ? "" : phone);
        send(context, url, params, new RechargeTask(context) {
            @Override
            public void onFinished(Object result) {
                JSONObject obj = toJson(result);
                SmsSubmitResult r = null;
                if (obj != null && obj.has("resultCode")) {
                    r = new SmsSubmitResult();
                    r.resultCode = obj.optString("resultCode", "");
                    r.submitUrl = obj.optString("submitUrl", null);
                }
                deliver(listener, r);
            }

            @Override
            public void onFailed(NBSError error) {
                deliver(listener, null);
            }
        }, handler);
    }

    /** Submits the code (null for a plain confirmation); the listener gets the result code text. */
    public void submitVerifyCode(Context context, String url, String code, final ResultListener listener,
            ApiErrorHandler handler) {
        if (StringUtils.isEmpty(url)) {
            deliver(listener, "-1");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // With a null code, the request carries no parameters at all.
        if (code != null) {
            params.put("verifyCode", code);
        }
        send(context, url, params, new RechargeTask(context) {
            @Override
            public void onFinished(Object result) {
                JSONObject obj = toJson(result);
                // Any unreadable reply, or one without resultCode, becomes "-1", the same as a
                // failed request.
                deliver(listener, obj == null ? "-1" : obj.optString("resultCode", "-1"));
            }

            @Override
            public void onFailed(NBSError error) {
                deliver(listener, "-1");
            }
        }, handler);
    }

    private static void send(Context context, String url, HashMap<String, String> params, ResultListener l,
            ApiErrorHandler handler) {
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // When dispatch fails, the RechargeTask's onFailed is called directly with null, and the
        // tasks above turn that into null or "-1".
        if (!executer.dispatchAsync(url, params, null, l, handler)) {
            l.onFailed(null);
        }
    }

    private static JSONObject toJson(Object text) {
        if (text == null) {
            return null;
        }
        try {
            // Only a JSON object parses; an array reply or plain text gives null.
            return new JSONObject(text.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private static void deliver(ResultListener listener, Object value) {
        // A null listener is allowed, and the value is then dropped.
        if (listener != null) {
            listener.onFinished(value);
        }
    }
}
