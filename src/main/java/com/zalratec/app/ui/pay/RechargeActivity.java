/*
 * Adapts the reader's request to the inherited recharge screen: it rewrites the launch extras
 * before the parent reads them, and marks the result OK when a recharge succeeds.
 */
package com.zalratec.app.ui.pay;

import android.app.Activity;
import android.os.Bundle;

/**
 * The recharge screen opened from the reader: the app's recharge screen, asked for at least the
 * coins the reader still needs ("min_coin_to_recharge"). A finished recharge answers RESULT_OK so
 * that the reader carries on ("close_after_pay_complete": the screen closes after the payment).
 */
public class RechargeActivity extends com.free.hot.os.android.ui.activity.RechargeActivity {

    @Override
    protected void initData(Bundle bundle) {
        // Works on a copy, so the caller's bundle stays untouched and all other extras pass
        // through unchanged.
        Bundle args = new Bundle(bundle);
        if (bundle.containsKey("min_coin_to_recharge")) {
            // the balance is read from the server on resume; the coins needed are the goods' price
            args.putInt("key_my_money", 0);
            args.putInt("key_goods_price", bundle.getInt("min_coin_to_recharge"));
        }
        super.initData(args);
    }

    @Override
    public void onRechargeSuccess() {
        // Set before calling the parent, so the result is already in place if the parent finishes
        // the activity.
        setResult(Activity.RESULT_OK);
        super.onRechargeSuccess();
    }
}
