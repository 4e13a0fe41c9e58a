package com.free.hot.os.android.net.recharge.tenpay;

/**
 * Parameters of a Tenpay payment: the signed text of the order that the pay success report
 * carries.
 */
public class TenpayConfig {

    private static String paySuccessParams;

    /** Keeps the order's signed text for the pay success report; returns it. */
    public static synchronized String appendPaySuccessParams(String source) {
        paySuccessParams = source;
        return paySuccessParams;
    }

}
