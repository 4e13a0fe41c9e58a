/*
 * Every request starts from baseParams (the op, the fixed ak and vw values, and a token) and goes
 * through send() to the "trade" module, on a new NBSApiExecuter each time. createOrder sends an
 * order's fields. requestPay and queryPay share payParams and differ only in op. buildPayUrl turns
 * a pay string into the page address to open. No state is kept between calls; the stored context
 * is only used to create executers.
 */
package com.free.hot.os.android.net.recharge.request;

import android.content.Context;
import android.net.Uri;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ApiErrorHandler;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.RechargeOrder;
import com.free.hot.os.android.util.StringUtils;

import java.util.HashMap;

/**
 * The pay requests of an online recharge to the legacy API's "trade" module: the order, the pay
 * request of an order and its query, and the address of the pay page.
 */
public class PayRequester {

    private final Context context;

    public PayRequester(Context context) {
        this.context = context;
    }

    private static HashMap<String, String> baseParams(String op) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("op", op);
        params.put("ak", "tkr_android");
        params.put("vw", "nml");
        // No token at all is sent when nbsApi is null, even if UserManager holds one; the
        // UserManager token is tried only when nbsApi returns an empty one.
        if (KJApplicationInfo.nbsApi != null) {
            String tk = KJApplicationInfo.nbsApi.getToken();
            if (StringUtils.isEmpty(tk)) {
                // signed in through the newer client
                tk = UserManager.getInstance().getToken();
            }
            if (!StringUtils.isEmpty(tk)) {
                params.put("tk", tk);
            }
        }
        return params;
    }

    private boolean send(HashMap<String, String> params, ResultListener listener, ApiErrorHandler handler) {
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.requestAsyncWithCallback("trade", params, null, listener, handler);
    }

    /** Creates the order of a recharge; the listener gets the reply data (an array of one order). */
    public boolean createOrder(RechargeOrder order, ResultListener listener, ApiErrorHandler handler) {
        HashMap<String, String> params = baseParams("submittrade");
        params.put("pcid", Integer.toString(order.productCategoryId));
        // amt carries amountFen, and my carries the amount cast to long, which drops any
        // fractional part.
        params.put("amt", Long.toString(order.amountFen));
        params.put("my", Long.toString((long) order.amount));
        // These optional fields are left out when empty rather than sent as "", unlike the pay
        // parameters below.
        if (!StringUtils.isEmpty(order.orderNo)) {
            params.put("pwy", order.orderNo);
        }
        if (!StringUtils.isEmpty(order.userId)) {
            params.put("uid", order.userId);
        }
        if (!StringUtils.isEmpty(order.decodedExtra)) {
            params.put("ext", order.decodedExtra);
        }
        if (!StringUtils.isEmpty(order.extraInfo)) {
            params.put("pmid", order.extraInfo);
        }
        return send(params, listener, handler);
    }

    /** Asks for the pay string of an order; the listener gets the reply text. */
    public boolean requestPay(String tradeNo, String amountFen, String subject, String body, String sign,
            ResultListener listener, ApiErrorHandler handler) {
        return send(payParams("submittradepay", tradeNo, amountFen, subject, body, sign), listener, handler);
    }

    /** Asks again for the state of an order's payment; the listener gets the reply text. */
    public boolean queryPay(String tradeNo, String amountFen, String subject, String body, String sign,
            ResultListener listener, ApiErrorHandler handler) {
        return send(payParams("checktradestatus", tradeNo, amountFen, subject, body, sign), listener, handler);
    }

    private static HashMap<String, String> payParams(String op, String tradeNo, String amountFen, String subject,
            String body, String sign) {
        HashMap<String, String> params = baseParams(op);
        // Here nulls become "", so these four keys are always sent, while sign is left out when it
        // is empty.
        params.put("tid", tradeNo == null ? "" : tradeNo);
        params.put("amt", amountFen == null ? "" : amountFen);
        params.put("subject", subject == null ? "" : subject);
        params.put("body", body == null ? "" : body);
        if (!StringUtils.isEmpty(sign)) {
            params.put("sign", sign);
        }
        return params;
    }

    /** The pay page address of a pay string: a full address is kept, a query is put on the trade module. */
    public static String buildPayUrl(Context context, String payString) {
        // A null or empty pay string gives null, so callers must check the result before opening a
        // page.
        if (StringUtils.isEmpty(payString)) {
            return null;
        }
        String s = payString.trim();
        if (s.startsWith("http://") || s.startsWith("https://")) {
            return s;
        }
        // Any other text becomes the query of the trade module address. For "a=1&b=2" the result
        // is BASE_URL + "trade/?a=1&b=2". encodedQuery does not escape the text again, so it must
        // already be URL-encoded.
        Uri.Builder b = Uri.parse(ApiUrls.BASE_URL + "trade/").buildUpon();
        b.encodedQuery(s);
        return b.build().toString();
    }
}
