/*
 * Opens the wallet, VIP and recharge screens for a user signed in only by putting a server token
 * into UserManager. Each screen is checked against figures set on StubServer: 120 recharge coins,
 * 30 gift coins and five VIP days. The screens load the user's info themselves, so each wait
 * requires both the user name to equal this test's USER and the figure to appear. The recharge
 * test presses the pay button, expects an order-error toast, and then checks that the order is
 * unpaid and no coins were added.
 */
package com.zalratec.app.ui.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.free.hot.TestServer;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.ui.activity.ChargeBaseActivity;
import com.free.hot.stubserver.StubServer;
import com.ikan.novel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.concurrent.Callable;

/** The VIP and wallet screens open with the signed-in user's figures from the server. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

	// a new name per test, so figures left in the prefs by an earlier test can't pass for loaded ones
	private final String USER = "pay" + System.nanoTime();

	@Before
	public void signIn() throws Exception {
		// Logging out first drops any session an earlier test left in the UserManager singleton.
		UserManager.getInstance().logout();
		String token = TestServer.start().createUser(USER, "pw1234", "13800000113");
		StubServer.get().setBalance(USER, 120, 30);
		StubServer.get().setVipDays(USER, 5);
		// the session as the app keeps it after a login: the token in UserManager
		UserManager.getInstance().setToken(token);
	}

	@After
	public void tearDown() {
		// Logging out again keeps this test's token away from the next test's screens.
		UserManager.getInstance().logout();
		TestServer.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void walletShowsRechargedAndGiftCoins() throws Exception {
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		TestServer.await(() -> USER.equals(UserManager.getInstance().getUserName())
				&& "120".equals(text(wallet, R.id.wallet_coins_tv)));
		assertEquals("120", text(wallet, R.id.wallet_coins_tv));
		assertEquals("30", text(wallet, R.id.wallet_gift_coins_tv));
	}

	@Test
	public void vipScreenShowsMembershipUntilEndDate() throws Exception {
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		TestServer.await(() -> USER.equals(UserManager.getInstance().getUserName())
				&& UserManager.getInstance().isVip());
		// The expected text ends with today plus the five days set in signIn, in the yyyy-MM-dd
		// form that LocalDate.toString gives.
		assertEquals("会员有效期至 " + LocalDate.now().plusDays(5), text(vip, R.id.vip_state_tv));
	}

	/** "立即充值" for a user of the newer client makes an order that stays unpaid and credits nothing. */
	@Test
	public void rechargeMakesAnUnpaidOrderAndCreditsNothing() throws Exception {
		// The user info is refreshed first, and the wait below lets it arrive before the recharge
		// screen is built.
		AccountClient.getInstance().refreshUserInfo(null);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return USER.equals(UserManager.getInstance().getUserName()); }
		});
		// Only this minimum is passed; the screen has to work out the rest from the user info and
		// the pay configuration.
		Intent open = new Intent().putExtra("min_coin_to_recharge", 10); // as the reader opens it
		final RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, open).setup().get();
		// payChannel is read here only as a sign that the pay configuration has loaded, which
		// makes it greater than 0.
		final Field amount = ChargeBaseActivity.class.getDeclaredField("payChannel");
		amount.setAccessible(true);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() throws Exception { return amount.getInt(recharge) > 0; } // the pay configuration came
		});
		// payButton is not reachable from the test, so the button is fetched by reflection and
		// clicked.
		Field pay = ChargeBaseActivity.class.getDeclaredField("payButton");
		pay.setAccessible(true);
		((View) pay.get(recharge)).performClick();
		TestServer.await(new Callable<Boolean>() {
			// String.valueOf turns the null returned before any toast into "null", so polling
			// never throws while the toast is still missing.
			public Boolean call() { return "生成订单异常".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); }
		});
		// T00000001 is expected as the id of the only order this test creates.
		assertEquals("unpaid", StubServer.get().tradeOrderState("T00000001"));
		assertEquals(120, StubServer.get().rechargeCoins(USER));
		assertEquals(30, StubServer.get().giftCoins(USER));
	}
}
