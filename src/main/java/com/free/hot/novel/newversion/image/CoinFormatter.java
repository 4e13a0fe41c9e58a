/*
 * Formats coin balances into localized account strings, clamping negatives to zero first. For
 * example, -5 is shown as "0" and 120 as "120" inside the resource's template.
 */
package com.free.hot.novel.newversion.image;

import com.ikan.novel.R;
import com.zh.base.AppContext;

public class CoinFormatter {

	public static String formatGivenCoins(long coins) {
		if (coins < 0) {
			coins = 0;
		}
		String formatStr = AppContext.getContext().getString(R.string.user_account_given_coins, String.valueOf(coins));
		return formatStr;
	}
	
	public static String formatRechargeCoins(long coins) {
		if (coins < 0) {
			coins = 0;
		}
		String formatStr = AppContext.getContext().getString(R.string.user_account_recharge_coins, String.valueOf(coins));
		return formatStr;
	}
	
}
