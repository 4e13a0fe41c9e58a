/*
 * Writes the charge flag into a buy request and posts that request on the default EventBus for its
 * subscribers.
 */
package com.free.hot.os.android.net.payment;

import android.content.Context;

import com.free.hot.os.android.net.download.PayRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a purchase the buy dialog asks for to the task that opened the dialog (ChapterChargeTask),
 * which sends it to the server: the request is posted on the event bus.
 */
public class PaymentSender {

    /** charge: the chapters are to be paid for (true) rather than only checked. */
    public static void send(Context context, boolean charge, PayRequest request) {
        if (request == null) {
            return;
        }
        // The flag travels inside the posted object itself; a null request has already been
        // dropped above with nothing posted.
        request.a = charge;
        EventBus.getDefault().post(request);
    }
}
