/*
 * Drives the chapter purchase with TestServer and StubServer: a user is created with a small coin
 * balance and logged in through nbsApi, then a ChapterChargeTask is started so that it shows a
 * ChapterBuyDialog. One test checks the dialog's price and balance texts, and checks that its
 * recharge button starts RechargeActivity with the balance and price as extras. The other test
 * builds that RechargeActivity, submits and checks a trade through the same API, and expects the
 * order to stay unpaid. Each test calls openBuyDialog first and relies on stopServer afterwards.
 */
package com.free.hot.os.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.charge.BookBuyInfo;
import com.free.hot.os.android.net.charge.ChapterChargeTask;
import com.free.hot.os.android.ui.activity.ChargeBaseActivity;
import com.free.hot.os.android.ui.activity.RechargeActivity;
import com.free.hot.stubserver.StubServer;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Buying a paid chapter with too little balance leads to recharge; nothing gets paid. */
@RunWith(RobolectricTestRunner.class)
public class ChapterBuyDialogTest {

	/**
	 * Set by openBuyDialog; the tests read the intents this activity started through its shadow.
	 */
	private Activity reader;

	@After
	public void stopServer() {
		// Matches the TestServer.start inside openBuyDialog, so every test that opens the dialog
		// also stops the server.
		TestServer.stop();
	}

	/** Logs in a reader with 3 + 2 coins and opens the buy dialog for chapter 5 of book 10002 (12 coins). */
	private ChapterBuyDialog openBuyDialog() throws Exception {
		reader = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.start().createUser("buyer1", "pw1234", "13800000013");
		// Gives 3 recharge coins and 2 gift coins, as the later rechargeCoins and giftCoins
		// assertions show, 5 in all, which is less than the 12-coin chapter.
		StubServer.get().setBalance("buyer1", 3, 2);
		final List<Object> login = new ArrayList<Object>();
		// The callback adds one entry on success or failure, so the await ends either way; the
		// isLogin assertion then tells the two apart.
		KJApplicationInfo.nbsApi.loginByPassword(RuntimeEnvironment.getApplication(), "buyer1", "pw1234", done(login), null);
		TestServer.await(() -> !login.isEmpty());
		assertTrue(KJApplicationInfo.nbsApi.isLogin());
		ChapterChargeTask task = new ChapterChargeTask(reader);
		task.setBuyInfo(new BookBuyInfo(4, "10002", "云上剑歌", "10002005", "第五章 出鞘"));
		final List<Object> shown = new ArrayList<Object>();
		// The shown list is never inspected; the test waits for the dialog itself.
		task.start(done(shown), false);
		// Polled because the dialog may appear only after a server reply.
		TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ChapterBuyDialog);
		return (ChapterBuyDialog) ShadowDialog.getLatestDialog();
	}

	private static ResultCallback done(final List<Object> out) {
		return new ResultCallback() {
			// A null result is stored as the string "null" so that the list still becomes
			// non-empty and a wait on it ends.
			@Override public void onFinished(Object result) { out.add(result == null ? "null" : result); }
			// Failures also land in the list, as text with the error code, so callers must check
			// the entry's value and not only that one arrived.
			@Override public void onFailed(NBSError error) { out.add("failed " + error.errCode); }
		};
	}

	@Test
	public void buyDialogShowsPriceAndBalanceAndTooLittleOpensRecharge() throws Exception {
		ChapterBuyDialog dialog = openBuyDialog();
		assertEquals("12书币", text(dialog, R.id.dingyue));
		assertEquals("充值书币余额：3书币", text(dialog, R.id.chongzhi_coin));
		assertEquals("奖励书币余额：2书币", text(dialog, R.id.jiangli_coin));

		dialog.findViewById(R.id.pay_recharge).performClick();
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
		// 5 is the whole balance, 3 recharge plus 2 gift coins, and 12 is the chapter price shown
		// in the dialog.
		assertEquals(5, next.getIntExtra("key_my_money", -1));
		assertEquals(12, next.getIntExtra("key_goods_price", -1));
		// Opening the recharge screen spends nothing: the recharge coins are still the 3 set in
		// openBuyDialog.
		assertEquals(3, StubServer.get().rechargeCoins("buyer1"));
	}

	@Test
	public void rechargeOrderCreatedAndCheckedStaysUnpaid() throws Exception {
		openBuyDialog().findViewById(R.id.pay_recharge).performClick();
		Intent next = shadowOf(reader).getNextStartedActivity();
		final RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
		// payChannel reads 0 until the screen has loaded its pay configuration, so the test waits
		// for a positive value before using it.
		TestServer.await(() -> field(recharge, "payChannel") > 0);
		// The value of the field named payChannel is sent below as the order's amount, and
		// payPrice as its coins.
		int amount = field(recharge, "payChannel");
		int coins = field(recharge, "payPrice");
		// The offered coins must cover the shortfall: a price of 12 minus a balance of 5 means at
		// least 7.
		assertTrue(field(recharge, "payType") > 0 && coins >= 12 - 5);

		// the order as the legacy "submittrade" channel (17) sends it, with the screen's amount
		final List<Object> order = new ArrayList<Object>();
		KJApplicationInfo.nbsApi.submitTrade(recharge, 17, "" + amount, "" + coins, done(order), null);
		TestServer.await(() -> !order.isEmpty());
		// The submitTrade reply is a JSONArray whose first object carries the trade id.
		String tid = ((JSONArray) order.get(0)).getJSONObject(0).getString("tid");
		assertEquals("unpaid", StubServer.get().tradeOrderState(tid));

		final List<Object> check = new ArrayList<Object>();
		KJApplicationInfo.nbsApi.checkTradeStatus(recharge, tid, done(check), null);
		TestServer.await(() -> !check.isEmpty());
		// "0" is what checkTradeStatus reports for this unpaid order, and neither balance has
		// changed from 3 and 2.
		assertEquals("0", check.get(0));
		assertEquals("unpaid", StubServer.get().tradeOrderState(tid));
		assertEquals(3, StubServer.get().rechargeCoins("buyer1"));
		assertEquals(2, StubServer.get().giftCoins("buyer1"));
	}

	private static String text(ChapterBuyDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
	private static int field(Object o, String name) throws Exception {
		// The field is looked up on ChargeBaseActivity itself, so only fields declared there can
		// be read; setAccessible opens non-public ones.
		Field f = ChargeBaseActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}
}
