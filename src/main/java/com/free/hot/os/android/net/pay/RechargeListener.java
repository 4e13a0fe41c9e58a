/*
 * Callback with a single method and no arguments, so it carries no details of the recharge.
 */
package com.free.hot.os.android.net.pay;

/**
 * Told when a recharge has gone through.
 */
public interface RechargeListener {
    void onRechargeSuccess();
}
