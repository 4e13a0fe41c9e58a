package com.free.hot.os.android.net.recharge.sms.order;

/**
 * The carrier's answer to a request for an SMS verification code: its result code ("200" when the
 * code was sent) and the address the code is submitted to.
 */
public class SmsSubmitResult {
    public String resultCode;
    public String submitUrl;
}
