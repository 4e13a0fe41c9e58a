/*
 * Both requests start from base(), which fills in the service code, number, fee, order id and time
 * and signs them. They then go through send(), which dispatches the map asynchronously to the op's
 * path. sendSmsExtended only adds the code the user typed.
 */
package com.free.hot.os.android.net.recharge.sms.gateway;

import android.content.Context;

import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultCallback;

import java.util.HashMap;

/**
 * Client of China Unicom's SMS-pay gateway: asks it to send the pay code SMS to the user's number
 * and submits the code the user got. The gateway is addressed under the configured server
 * (ServerSetting.serverUrl + "/cucc/"); the listener gets the gateway's data or its error.
 */
public class CuccClient {

    /** Merchant service code of this app at the gateway. */
    private static final String SERVICE_CODE = "90000000";

    public String getServiceCode() {
        return SERVICE_CODE;
    }

    /** Asks the gateway to send the pay code for tid (money in yuan) to phone. */
    public void sendSms(Context context, String phone, int money, String tid, String time, ResultCallback callback) {
        HashMap<String, String> params = base(phone, money, tid, time);
        send(context, "sendsms", params, callback);
    }

    /** Submits the pay code the user got for tid. */
    public void sendSmsExtended(Context context, String code, String phone, int money, String tid, String time,
            ResultCallback callback) {
        HashMap<String, String> params = base(phone, money, tid, time);
        // verifycode is added after base() has signed the map, so the code is not part of the
        // sign.
        params.put("verifycode", code == null ? "" : code);
        send(context, "submitcode", params, callback);
    }

    private HashMap<String, String> base(String phone, int money, String tid, String time) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("servicecode", SERVICE_CODE);
        params.put("mobile", phone == null ? "" : phone);
        params.put("fee", Integer.toString(money));
        params.put("orderid", tid == null ? "" : tid);
        params.put("time", time == null ? "" : time);
        // The sign is the MD5 of service code, order id, fee and time, read back from the map so
        // nulls count as "". For tid "T1", money 10 and a null time, the signed text is
        // SERVICE_CODE + "T1" + "10". The mobile number is not signed.
        params.put("sign", Md5Util.md5Hex(SERVICE_CODE + params.get("orderid") + params.get("fee") + params.get("time")));
        return params;
    }

    private void send(Context context, String op, HashMap<String, String> params, ResultCallback callback) {
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // When the request cannot be dispatched, the callback hears of it at once through
        // onFailed, so callback must not be null.
        if (!executer.dispatchAsync(ServerSetting.serverUrl + "/cucc/" + op, params, null, callback, null)) {
            callback.onFailed(NBSError.fromErrCode(-104));
        }
    }
}
