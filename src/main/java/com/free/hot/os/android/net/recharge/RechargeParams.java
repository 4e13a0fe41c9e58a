/*
 * Plain holder for recharge input such as card, token, phone, amount bounds and payment method,
 * with quantity defaulting to 1 and discount to 0.01.
 */
package com.free.hot.os.android.net.recharge;

public class RechargeParams {
    public String cardNumber;
    public String token;
    public String phone;

    public com.free.hot.os.android.net.pay.AmountList paymentMethod;
    public int quantity = 1;
    public float discount = 0.01f;
    public int minAmount;
    public int maxAmount;

    public String title;
}
