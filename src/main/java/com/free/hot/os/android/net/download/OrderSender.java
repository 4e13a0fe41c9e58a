/*
 * Holds the order data given to setParams and the helper to report back to, then submits a pay way
 * through the legacy API; on reply it opens the store page or shows a failure message through that
 * helper.
 */
package com.free.hot.os.android.net.download;

import android.content.Context;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;

/**
 * Sends the pay way a web page picked, with its order data, to the legacy API
 * (submituserpaychannel); once the server has it the store's pay page is opened.
 */
public class OrderSender {
    private final Context context;
    private BookActionHelper helper;
    private String userData;
    private String countryCode;
    private String gameRegion;

    public OrderSender(Context context) {
        this.context = context;
    }

    public void setHelper(BookActionHelper helper) {
        this.helper = helper;
    }

    /**
     * Call before send; otherwise null values are submitted.
     */
    public void setParams(String userData, String countryCode, String gameRegion) {
        this.userData = userData;
        this.countryCode = countryCode;
        this.gameRegion = gameRegion;
    }

    public void send(String payway) {
        // With no API object the request is dropped without any message to the user.
        if (KJApplicationInfo.nbsApi == null) {
            return;
        }
        KJApplicationInfo.nbsApi.submitPayChannel(context, true, payway, userData, countryCode, gameRegion,
                new ResultCallback() {
                    @Override
                    public void onFinished(Object result) {
                        // The helper may be unset; then the reply arrives but nothing is shown.
                        if (helper != null) {
                            helper.openBookStore();
                        }
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        if (helper != null) {
                            helper.showMessage("支付请求失败，请重试");
                        }
                    }
                }, null);
    }
}
