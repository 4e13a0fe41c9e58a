package com.free.hot.accountsystem.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.free.hot.TestServer;
import com.free.hot.accountsystem.callback.ActionCallback;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.novel.newversion.activity.UserInfoActivity;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.stubserver.StubServer;
import com.ikan.novel.R;
import com.zh.base.thread.PasswordEncoder;
import com.zh.base.thread.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Register by phone + SMS code, log in/out, user info, nickname, password change, login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

	private static final String PHONE = "13800138012";
	private final AtomicReference<String> result = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	private String await() throws Exception {
		TestServer.await(() -> result.get() != null);
		return result.getAndSet(null);
	}

	private final MessageCallback messageCb = new MessageCallback() {
		public void onSuccess() { result.set("ok"); }
		public void onFailure(String message) { result.set("fail " + message); }
	};
	private final StatusCallback statusCb = new StatusCallback() {
		public void onSuccess() { result.set("ok"); }
		public void onFailure(String message) { result.set("fail " + message); }
		public void onComplete() { result.set("signed out"); }
	};
	private final ActionCallback actionCb = new ActionCallback() {
		public void onSuccess() { result.set("ok"); }
		public void onFail() { result.set("fail"); }
	};

	private void register() throws Exception {
		AccountManager accounts = AccountManager.getClient(RuntimeEnvironment.getApplication());
		accounts.bindPhone(PHONE, AccountAction.REGISTER.getCode(), messageCb);
		assertEquals("ok", await());
		String code = StubServer.get().lastSmsCode(PHONE);
		accounts.register(PHONE, "abc123", code, AccountAction.REGISTER.getCode(), messageCb);
		assertEquals("ok", await());
	}

	@Test
	public void registeredUserLogsOutAndBackInAndSeesInfo() throws Exception {
		register();
		String userName = UserManager.getInstance().getUserName();
		assertNotEquals("", UserManager.getInstance().getToken());
		StubServer.get().setBalance(userName, 120, 30);

		UserManager.getInstance().logout();
		assertEquals("", UserManager.getInstance().getToken());

		AccountClient.getInstance().loginByPhone(PHONE, "abc123", actionCb);
		assertEquals("ok", await());
		AccountClient.getInstance().refreshUserInfo(statusCb);
		assertEquals("ok", await());
		assertEquals(userName, UserManager.getInstance().getUserName());
		assertEquals(PHONE, UserManager.getInstance().getPhoneNumber());
		assertEquals(120, UserManager.getInstance().getRechargeCoins());
	}

	@Test
	public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
		register();
		UserManager.getInstance().logout();

		AccountClient.getInstance().loginByPhone(PHONE, "wrong99", actionCb);
		assertEquals("fail", await());
		assertEquals("", UserManager.getInstance().getToken());
		// the account login screen (LoginActivity) signs in through register("ul", ...) and shows em
		AccountClient.getInstance().register(LoginType.LOGIN_ACCOUNT.getCode(), "", "wrong99", PHONE, statusCb);
		assertEquals("fail 账号或密码错误", await());
		assertEquals("", UserManager.getInstance().getToken());
	}

	@Test
	public void userInfoScreenChangesNicknameKeptAfterRefreshAndLogsOut() throws Exception {
		register();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		RecyclerView rows = (RecyclerView) info.findViewById(R.id.recyclerview);
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 4000);
		rows.getChildAt(2).findViewById(R.id.item_rl).performClick(); // the nickname row
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(com.zh.base.R.id.base_dialog_input)).setText("新名字");
		dialog.findViewById(com.zh.base.R.id.base_dialog_positive).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return "新名字".equals(UserManager.getInstance().getNickName()); }
		});
		UserManager.getInstance().setNickName("");
		AccountClient.getInstance().refreshUserInfo(statusCb);
		assertEquals("ok", await());
		assertEquals("新名字", UserManager.getInstance().getNickName());

		rows.getChildAt(rows.getChildCount() - 1).performClick(); // the logout row
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return UserManager.getInstance().getToken().isEmpty(); }
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		register();
		AccountClient.getInstance().changePassword("abc123", "new456", statusCb);
		assertEquals("ok", await());
		UserManager.getInstance().logout();

		AccountClient.getInstance().loginByPhone(PHONE, "abc123", actionCb);
		assertEquals("fail", await());
		AccountClient.getInstance().loginByPhone(PHONE, "new456", actionCb);
		assertEquals("ok", await());
		assertNotEquals("", UserManager.getInstance().getToken());
	}

	@Test
	public void changedPasswordIsKeptOnTheDeviceOnlyAsItsDigest() throws Exception {
		register();
		AccountClient.getInstance().changePassword("abc123", "new456", statusCb);
		assertEquals("ok", await());
		assertEquals(PasswordEncoder.encode("new456"), PrefsHelper.getInstance().getString("PASSWORD", ""));
	}

	@Test
	public void loginScreenRefusesEmptyPhone() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.input_password_et)).setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确信息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", UserManager.getInstance().getToken());
	}

	@Test
	public void loginButtonWorksAgainAfterATapWithNoNetwork() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) login.findViewById(R.id.input_phone_et)).setText(PHONE);
		((EditText) login.findViewById(R.id.input_password_et)).setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(login.findViewById(R.id.login_btn).isClickable());
	}

	@Test
	public void guestLoginReachesHomeScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_qq_rl).performClick();
		TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null); // once both APIs have signed in
		assertNotEquals("", UserManager.getInstance().getToken());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
