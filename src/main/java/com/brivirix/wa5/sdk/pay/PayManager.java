/*
 * Singleton holding one payment's context, order and callback in package-private fields shared
 * with CreateOrderTask, PayRequestCallback and WeixinInstallCheck. start must run first, since
 * queryOrder and notifyError read callback and order and would throw NullPointerException before
 * it.
 */
package com.brivirix.wa5.sdk.pay;

import android.content.Context;
import android.os.Handler;

import com.brivirix.wa5.sdk.PayResult;
import com.brivirix.wa5.sdk.common.OrderInfo;
import com.brivirix.wa5.sdk.common.device.PrefsStore;
import com.brivirix.wa5.sdk.common.device.SignUtil;
import com.brivirix.wa5.sdk.common.device.UrlResolver;

public class PayManager {
    
  private Handler handler;
    
    Context context;
    OrderInfo order;
    PayCallback callback;

    String signedRequest = null;
    
    /**
     * Index of the URL attempt; it is reloaded from PrefsStore before each request and raised by
     * PayRequestCallback after a failure.
     */
    int attempt = 1;

    String result;

    private static PayManager instance = null;

    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if(instance == null) {
                instance = new PayManager();
            }
        }
        return instance;

    }

    /**
     * Signs only partner_id, app_id and out_trade_no, then hands the signed query URL to the
     * callback with goOn as msg. No request is sent here.
     */
    void queryOrder(Context ctx, String goOn) {
        String basicParam = "partner_id="+order.getPartnerId()+
                "&app_id="+order.getAppId()+
                "&out_trade_no="+order.getOutTradeNo();

        String signText = SignUtil.sign(basicParam, order.getSignKey());

        attempt = PrefsStore.getInstance().getTag(ctx);

        String url = UrlResolver.getInstance().resolveUrl(ctx, "query", attempt) +
                basicParam + "&sign=" + signText;
        callback.notifyUrl(url, false, goOn);
    }

    void notifyError(String code) {
        callback.notifyUrl(null, false, code);
    }

    public void start(Context ctx, OrderInfo orderInfo, PayCallback callback, PayResult payResult,Handler handler) {
        this.callback = callback;
        this.context = ctx;
        this.order = orderInfo;
        this.handler = handler;

        new CreateOrderTask(this, ctx).execute();
    }
    
}
