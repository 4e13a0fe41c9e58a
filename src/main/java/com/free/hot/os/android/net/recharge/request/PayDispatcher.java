/*
 * Builds one parameter map for the "trade" module, with op getprivatekey, the step code and the
 * order's fields. The map is sent asynchronously through a new NBSApiExecuter, and the executer's
 * return value is passed back unchanged.
 */
package com.free.hot.os.android.net.recharge.request;

import android.content.Context;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ApiErrorHandler;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.util.StringUtils;

import java.util.HashMap;

/**
 * Sends one pay step of an order to the legacy API's "trade" module by its step code (102: the
 * signing key of the pay request). The listener gets the reply data.
 */
public class PayDispatcher {

    public static boolean dispatch(Context context, int step, String tradeNo, String amountFen, String subject,
            String body, ResultListener listener, ApiErrorHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("op", "getprivatekey");
        params.put("ak", "tkr_android");
        params.put("vw", "nml");
        params.put("pst", Integer.toString(step));
        // Null order fields are sent as empty strings, so every one of these keys is always
        // present in the request.
        params.put("tid", tradeNo == null ? "" : tradeNo);
        params.put("amt", amountFen == null ? "" : amountFen);
        params.put("subject", subject == null ? "" : subject);
        params.put("body", body == null ? "" : body);
        // The token is added only when nbsApi exists and returns a non-empty token; unlike
        // PayRequester, there is no fallback to UserManager.
        if (KJApplicationInfo.nbsApi != null) {
            String tk = KJApplicationInfo.nbsApi.getToken();
            if (!StringUtils.isEmpty(tk)) {
                params.put("tk", tk);
            }
        }
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.requestAsyncWithCallback("trade", params, null, listener, handler);
    }
}
