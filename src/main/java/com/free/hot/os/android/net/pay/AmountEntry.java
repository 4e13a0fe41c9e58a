package com.free.hot.os.android.net.pay;

/**
 * One recharge amount of a pay channel: the money paid (yuan) and the book coins it buys.
 */
public class AmountEntry {
    /** money paid, in yuan */
    public int amount;
    /** book coins the amount buys (the amount divided by the channel's rate) */
    public int discountedAmount;
    /** bonus text shown on the amount, if any */
    public String bonus;
}
