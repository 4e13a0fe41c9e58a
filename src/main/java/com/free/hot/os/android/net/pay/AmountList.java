/*
 * A plain ArrayList of AmountEntry values that adds nothing but a fixed serial version.
 */
package com.free.hot.os.android.net.pay;

import java.util.ArrayList;

/**
 * The recharge amounts a pay channel offers, in the server's order.
 */
public class AmountList extends ArrayList<AmountEntry> {
    private static final long serialVersionUID = 1L;
}
