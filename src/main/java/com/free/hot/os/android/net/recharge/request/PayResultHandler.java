/*
 * handle opens DirectPayActivity for a pay url. submit sends a card payment as a "trade" request
 * with op submittradecard through a new NBSApiExecuter. The two calls are independent, and neither
 * keeps state between calls.
 */
package com.free.hot.os.android.net.recharge.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ApiErrorHandler;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.ui.activity.DirectPayActivity;
import com.free.hot.os.android.util.StringUtils;

import java.util.HashMap;

/**
 * Carries a payment on after its order: opens the pay page of an online payment, or submits a
 * prepaid card (number and password) for an order to the "trade" module.
 */
public class PayResultHandler {

    /** Request code of the pay page. */
    public static final int REQUEST_PAY = 10000;

    /** Opens the pay page at url; nothing happens without a url. */
    public void handle(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        // From an Activity, the page is opened for a result under REQUEST_PAY, so that Activity
        // receives the outcome; any other context can only start the page in a new task and gets
        // no result back.
        if (context instanceof Activity) {
            DirectPayActivity.openForResult((Activity) context, url, null, null, REQUEST_PAY);
        } else {
            Intent it = DirectPayActivity.buildIntent(context, url, null, null);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    /**
     * Submits a prepaid card for the order; cardType is 0, 1 or 2 (the card kinds of the pay
     * screen). The listener gets the reply text ("200" when the card was taken).
     */
    public boolean submit(Context context, long amountFen, String orderId, String cardType, String cardNum,
            String cardPassword, ResultListener listener, ApiErrorHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("op", "submittradecard");
        params.put("ak", "tkr_android");
        params.put("vw", "nml");
        // Null order and card fields are sent as empty strings; amountFen is sent as its decimal
        // text, for example 1000 as "1000".
        params.put("tid", orderId == null ? "" : orderId);
        params.put("amt", Long.toString(amountFen));
        params.put("ctp", cardType == null ? "" : cardType);
        params.put("cno", cardNum == null ? "" : cardNum);
        params.put("cpw", cardPassword == null ? "" : cardPassword);
        // The token comes only from nbsApi, with no UserManager fallback as in PayRequester.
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
