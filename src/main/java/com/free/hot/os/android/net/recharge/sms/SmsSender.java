/*
 * Both send methods report 0 synchronously on the caller's thread, whatever number and bodies they
 * are given; a null listener is skipped.
 */
package com.free.hot.os.android.net.recharge.sms;

import android.content.Context;

import com.free.hot.os.android.net.account.ResultListener;

/**
 * Sends the charge SMS of an SMS recharge. Billing stand-in: an operator charge SMS is a payment,
 * and no payment is made on this host, so no message goes out and the listener is told that none
 * was sent (0), which the callers show as a failed recharge.
 */
public class SmsSender {

    private final Context context;

    public SmsSender(Context context) {
        this.context = context;
    }

    /** Sends body to number count times; the listener gets the number of messages sent. */
    public void sendSms(String number, String body, ResultListener listener, int count) {
        report(listener, 0);
    }

    /** Sends each body to number; the listener gets the number of messages sent. */
    public void sendSmsBatch(String number, String[] bodies, ResultListener listener) {
        report(listener, 0);
    }

    /**
     * FastSMSActivity reads this 0 as nothing sent and shows its failure toast without checking
     * the order.
     */
    private void report(ResultListener listener, int sent) {
        if (listener != null) {
            listener.onFinished(sent);
        }
    }
}
