/*
 * Process-wide static slot for the order currently being paid and the listener that receives its
 * result. RechargeManager.process clears and refills it, and the order alone is replaced just
 * before a payment URL is handed off.
 */
package com.free.hot.os.android.net.recharge;

import com.free.hot.os.android.net.account.ResultListener;

public class RechargeHolder {
    private static ResultListener channel;
    private static RechargeOrder order;

    public static void setOrderAndChannel(RechargeOrder o, ResultListener c) {
        order = o;
        channel = c;
    }

    public static ResultListener getChannel() {
        return channel;
    }

    public static void setOrder(RechargeOrder o) {
        order = o;
    }

    public static RechargeOrder getOrder() {
        return order;
    }

    public static void clear() {
        channel = null;
        order = null;
    }
}
