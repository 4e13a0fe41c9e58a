/*
 * Covers the account screens end to end against StubServer: registration by phone and SMS code,
 * the user page's name, coin and bind-phone rows, the feedback entry reached from home, and login
 * from both the guide and the login screen. Each test starts the server and logs out first, so the
 * UserManager singleton begins with no session. Direct client calls report through the shared
 * MessageCallback into result; await reads and clears it, so one field serves calls made one after
 * another. UI flows click views, then wait on toasts, finishing activities or started intents. The
 * home's user page is reached through MainActivity's private userPage field.
 */
package com.free.hot.novel.newversion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.free.hot.TestServer;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.BindPhoneActivity;
import com.free.hot.novel.newversion.activity.FeedbackActivity;
import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.os.android.ui.activity.UserGuideLoginActivity;
import com.free.hot.os.android.ui.activity.UserRegisterActivity;
import com.free.hot.stubserver.StubServer;
import com.ikan.novel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** A signed-in user's page shows their name and coins, its 意见反馈 reaches the server; an account from the guide's register screen logs in on both login screens and the guide's shows on the user page; a bound phone takes the bind row off. */
@RunWith(RobolectricTestRunner.class)
public class MainUserMessagePageTest {

	/**
	 * The one phone number used both for direct registration and for the guide's register screen.
	 */
	private static final String PHONE = "13800138112";
	/**
	 * Holds the latest outcome, "ok" or "fail " plus the server's message. await resets it to
	 * null.
	 */
	private final AtomicReference<String> result = new AtomicReference<>();
	private final MessageCallback cb = new MessageCallback() {
		public void onSuccess() { result.set("ok"); }
		public void onFailure(String message) { result.set("fail " + message); }
	};

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/**
	 * getAndSet(null) empties result, so the next await waits for a new reply instead of returning
	 * the previous one.
	 */
	private String await() throws Exception {
		TestServer.await(() -> result.get() != null);
		return result.getAndSet(null);
	}

	/**
	 * Registers in two steps. bindPhone with the REGISTER code makes the server issue an SMS code,
	 * and register then sends the code StubServer recorded for the phone. Each step must report
	 * "ok" before the next runs; a failure shows in the assertion as "fail" plus the message.
	 */
	private void register() throws Exception {
		AccountManager accounts = AccountManager.getClient(RuntimeEnvironment.getApplication());
		accounts.bindPhone(PHONE, AccountAction.REGISTER.getCode(), cb);
		assertEquals("ok", await());
		accounts.register(PHONE, "abc123", StubServer.get().lastSmsCode(PHONE), AccountAction.REGISTER.getCode(), cb);
		assertEquals("ok", await());
	}

	/**
	 * Returns null when the id is not in the tree. Any view found is cast to TextView.
	 */
	private static String text(View root, int id) {
		View v = root.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void signedInUserSeesNameAndCoins() throws Exception {
		register();
		String user = UserManager.getInstance().getUserName();
		// Sets this user's balance on the server. The first figure, 120, is what the coin row must
		// show; the 30 is not checked.
		StubServer.get().setBalance(user, 120, 30);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MainUserMessagePage page = new MainUserMessagePage(host);
		host.setContentView(page);
		// Measures again on every poll because the page fills in after the reply; the 4000 px
		// height leaves room for all rows. The wait ends once the coin row shows 120.
		TestServer.await(() -> {
			page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			page.layout(0, 0, 1080, 4000);
			return "120".equals(text(page, R.id.reading_currency_tv));
		});
		String nick = UserManager.getInstance().getNickName();
		// The expected name falls back to the user name when the nick name is null or empty.
		assertEquals(nick == null || nick.isEmpty() ? user : nick, text(page, R.id.nick_name_tv));
		assertEquals("120", text(page, R.id.reading_currency_tv));
	}

	@Test
	public void bindingAPhoneTakesTheBindRowOffTheHomesUserPage() throws Exception {
		// A user created with a null phone has no bound phone, so row 1 starts as TYPE_BAND_PHONE.
		UserManager.getInstance().setToken(StubServer.get().createUser("bind24", "pw1234", null));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// userPage is private; reflection reaches the exact page the home screen shows.
		Field userPage = MainActivity.class.getDeclaredField("userPage");
		userPage.setAccessible(true);
		RecyclerView rows = (RecyclerView) ((View) userPage.get(home.get())).findViewById(R.id.recyclerview);
		assertEquals(MainUserMessagePage.TYPE_BAND_PHONE, rows.getAdapter().getItemViewType(1));

		final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.phone_number_et)).setText("13800000242");
		// The code is requested for the typed number. The wait makes sure the server has issued it
		// before it is typed in below.
		bind.findViewById(R.id.get_auth_code_btn).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return StubServer.get().lastSmsCode("13800000242") != null; }
		});
		((EditText) bind.findViewById(R.id.et_auth_code)).setText(StubServer.get().lastSmsCode("13800000242"));
		((EditText) bind.findViewById(R.id.password_et)).setText("abc123");
		bind.findViewById(R.id.ok_btn).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return bind.isFinishing(); }
		});
		// After the pause and resume, row 1 of the same adapter must have turned into TYPE_COINS.
		home.pause().resume(); // back on the home screen
		assertEquals(MainUserMessagePage.TYPE_COINS, rows.getAdapter().getItemViewType(1));
	}

	@Test
	public void feedbackFromTheUserPageReachesTheServer() throws Exception {
		UserManager.getInstance().setToken(StubServer.get().createUser("feed30", "pw1234", null));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field userPage = MainActivity.class.getDeclaredField("userPage");
		userPage.setAccessible(true);
		RecyclerView rows = (RecyclerView) ((View) userPage.get(home)).findViewById(R.id.recyclerview);
		View row = null;
		// Walks positions from 0. For each one it scrolls, drains the looper so the row is laid
		// out, and checks the summary text, stopping at the 意见反馈 row's root.
		for (int i = 0; row == null; i++) { // the 意见反馈 row, scrolled into view
			rows.scrollToPosition(i);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View shown = rows.getLayoutManager().findViewByPosition(i);
			row = "意见反馈".equals(text(shown, R.id.summary_tv)) ? shown.findViewById(R.id.root) : null;
		}
		row.performClick();
		// The row click only starts FeedbackActivity, so the test builds that screen itself from
		// the captured intent.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("目录页字太小");
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return feedback.isFinishing(); }
		});
		// A stored suggestion reads user name, tab, digits, tab, content. replaceFirst blanks the
		// digits, so "feed30\t17\t目录页字太小" becomes "feed30\t\t目录页字太小".
		assertEquals("feed30\t\t目录页字太小", StubServer.get().suggestions().get(0).replaceFirst("\t[0-9]*\t", "\t\t"));
	}

	@Test
	public void accountFromTheGuidesRegisterScreenLogsInOnGuideAndLoginScreen() throws Exception {
		final UserGuideLoginActivity guide = Robolectric.buildActivity(UserGuideLoginActivity.class).setup().get();
		guide.findViewById(R.id.tv_register).performClick();
		// The intent started by tv_register is replayed below to build the register screen.
		Intent toRegister = shadowOf(guide).getNextStartedActivity();
		assertEquals(UserRegisterActivity.class.getName(), toRegister.getComponent().getClassName());
		final UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class, toRegister).setup().get();
		((EditText) reg.findViewById(R.id.edt_name)).setText(PHONE);
		((EditText) reg.findViewById(R.id.edt_pwd)).setText("abc123");
		reg.findViewById(R.id.btn_sms).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return StubServer.get().lastSmsCode(PHONE) != null; }
		});
		String code = StubServer.get().lastSmsCode(PHONE);
		((EditText) reg.findViewById(R.id.edt_sms)).setText(code.equals("111111") ? "222222" : "111111");
		reg.findViewById(R.id.btn_register).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); }
		});
		((EditText) reg.findViewById(R.id.edt_sms)).setText(code);
		reg.findViewById(R.id.btn_register).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return reg.isFinishing(); }
		});
		// Registration signed in under a name the server generated. The name is kept for later
		// asserts, then the session is cleared so the guide has to log in.
		String generatedName = UserManager.getInstance().getUserName();
		UserManager.getInstance().logout();

		// the guide signs in (legacy API, then the newer client): a wrong password is refused, the right one by phone leads home
		((EditText) guide.findViewById(R.id.user_counter)).setText(PHONE);
		((EditText) guide.findViewById(R.id.user_pwd)).setText("abc999");
		guide.findViewById(R.id.btn_login).performClick();
		TestServer.await(new Callable<Boolean>() {
			// The login button becoming enabled again is the sign awaited that the refused attempt
			// has ended.
			public Boolean call() { return guide.findViewById(R.id.btn_login).isEnabled(); }
		});
		// No started screen and the 用户名或密码错误 toast together confirm the wrong password was
		// refused.
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) guide.findViewById(R.id.user_pwd)).setText("abc123");
		guide.findViewById(R.id.btn_login).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(guide).peekNextStartedActivity() != null; }
		});
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		Field userPage = MainActivity.class.getDeclaredField("userPage");
		userPage.setAccessible(true);
		// A fresh MainActivity is built after the guide's login, and its user page is read through
		// the same private field.
		View page = (View) userPage.get(Robolectric.buildActivity(MainActivity.class).setup().get());
		RecyclerView rows = (RecyclerView) page.findViewById(R.id.recyclerview);
		// the home's user page shows the account signed in on the guide: its bound phone, no 未绑定 row
		TestServer.await(() -> rows.getAdapter().getItemViewType(1) == MainUserMessagePage.TYPE_COINS);
		page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 1080, 4000);
		assertEquals(generatedName, text(page, R.id.nick_name_tv));

		// the login screen signs in through the newer client, here by the generated name
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.input_phone_et)).setText(generatedName);
		((EditText) login.findViewById(R.id.input_password_et)).setText("abc123");
		// Logs in with the generated name rather than the phone number, so the name is checked as
		// a login identifier too.
		login.findViewById(R.id.login_btn).performClick();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(login).peekNextStartedActivity() != null; }
		});
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(generatedName, UserManager.getInstance().getUserName());
	}
}
