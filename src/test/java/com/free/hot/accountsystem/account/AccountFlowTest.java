package com.free.hot.accountsystem.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.free.hot.TestServer;
import com.free.hot.accountsystem.callback.ActionCallback;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Issue 12: register by phone + SMS code, log out, log in again, user info, nickname. */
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
		StubServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		ServerSetting.apply();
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
	public void changedNicknameIsKeptAfterRefresh() throws Exception {
		register();
		AccountClient.getInstance().changeUserInfo(UserManager.getInstance().getUserImgUrl(), "新名字", "", 0, statusCb);
		assertEquals("ok", await());
		UserManager.getInstance().setNickName("");

		AccountClient.getInstance().refreshUserInfo(statusCb);
		assertEquals("ok", await());
		assertEquals("新名字", UserManager.getInstance().getNickName());
	}
}
