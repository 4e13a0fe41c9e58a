/*
 * Plain result holder that queryRemain's listener receives, with public fields and no checks.
 */
package com.free.hot.os.android.net.charge;

/**
 * How much of a book is left to buy: the chapters not yet bought (remainCount), whether any are
 * left (remainFlag, 1 when so) and the user's spendable balance (remainAmount).
 */
public class BookRemainInfo {
    public long remainCount;
    public int remainFlag;
    public long remainAmount;
}
