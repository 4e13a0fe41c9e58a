package com.free.hot.os.android.net.recharge.sms.order;

/**
 * The carrier's answer to an SMS-pay order: its result code ("200" is an order), the kind of
 * check it needs ("0" an SMS code, "1" a confirmation) and the addresses to ask for the code and
 * to confirm the payment.
 */
public class SmsVerifyInfo {
    public String resultCode;
    public String verifType;
    public String smsVerifyCodeUrl;
    public String buttonSubmitUrl;
}
