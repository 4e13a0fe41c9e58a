package com.free.hot.novel.newversion.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.free.hot.TestServer;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.novel.newversion.api.ServerSetting;
import com.free.hot.os.android.ui.activity.UserGuideLoginActivity;
import com.free.hot.stubserver.StubServer;
import com.ikan.novel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Issue 12: a signed-in user's page shows their name and coins; the legacy guide page leads to login/register. */
@RunWith(RobolectricTestRunner.class)
public class MainUserMessagePageTest {

	private static final String PHONE = "13800138112";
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
		StubServer.stop();
		System.clearProperty(ServerSetting.PROPERTY);
		ServerSetting.apply();
	}

	private String await() throws Exception {
		TestServer.await(() -> result.get() != null);
		return result.getAndSet(null);
	}

	private void register() throws Exception {
		AccountManager accounts = AccountManager.getClient(RuntimeEnvironment.getApplication());
		accounts.bindPhone(PHONE, AccountAction.REGISTER.getCode(), cb);
		assertEquals("ok", await());
		accounts.register(PHONE, "abc123", StubServer.get().lastSmsCode(PHONE), AccountAction.REGISTER.getCode(), cb);
		assertEquals("ok", await());
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void signedInUserSeesNameAndCoins() throws Exception {
		register();
		String user = UserManager.getInstance().getUserName();
		StubServer.get().setBalance(user, 120, 30);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MainUserMessagePage page = new MainUserMessagePage(host);
		host.setContentView(page);
		TestServer.await(() -> {
			page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			page.layout(0, 0, 1080, 4000);
			return "120".equals(text(page, R.id.reading_currency_tv));
		});
		String nick = UserManager.getInstance().getNickName();
		assertEquals(nick == null || nick.isEmpty() ? user : nick, text(page, R.id.nick_name_tv));
		assertEquals("120", text(page, R.id.reading_currency_tv));
	}

	@Test
	public void guidePageLeadsToRegisterAndLogin() throws Exception {
		StubServer.get().createUser("guide1", "pw1234", "13800000021");
		UserGuideLoginActivity guide = Robolectric.buildActivity(UserGuideLoginActivity.class).setup().get();
		guide.findViewById(R.id.tv_register).performClick();
		assertEquals("com.free.hot.os.android.ui.activity.UserRegisterActivity",
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		((EditText) guide.findViewById(R.id.user_counter)).setText("guide1");
		((EditText) guide.findViewById(R.id.user_pwd)).setText("pw1234");
		guide.findViewById(R.id.btn_login).performClick();
		TestServer.await(() -> shadowOf(guide).peekNextStartedActivity() != null
				|| guide.findViewById(R.id.btn_login).isEnabled());
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
