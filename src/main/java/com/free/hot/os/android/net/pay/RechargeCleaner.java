/*
 * Ends a recharge with one static call to RechargeHolder.clear(); nothing else is reset here.
 */
package com.free.hot.os.android.net.pay;

import android.content.Context;

import com.free.hot.os.android.net.recharge.RechargeHolder;

/**
 * Drops the state of a finished recharge: the held order and its listener.
 */
public class RechargeCleaner {

    public static void clearRecharge(Context context) {
        RechargeHolder.clear();
    }
}
