/*
 * Runs the sign-in screen: a phone-and-password form, buttons that start a third-party or
 * device-based login, and links to sign-up and password recovery. Each login path goes through
 * doLogin, which checks the network, saves the login type in preferences and hands a LoginCallback
 * to either ThirdPartyLoginHelper or AccountClient.register. On success the callback also signs in
 * through KJApplicationInfo.nbsApi, then broadcasts "action.exit.splash", opens MainActivity and
 * finishes. The screen also closes on a FinishLoginEvent (delivered only while started) or an
 * "action.exit.login" broadcast, and in debug builds three quick logo taps open a server chooser.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.accountsystem.utils.AccountValidator;
import com.free.hot.thirdparty.ThirdPartyLoginHelper;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.novel.newversion.api.UrlConstants;
import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.ikan.novel.R;
import com.zh.base.event.FinishLoginEvent;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.DebugUtils;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.PasswordEncoder;
import com.zh.base.thread.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
	private EditText phoneInput;
	private EditText passwordInput;
	private Button loginButton;
	private RelativeLayout weixinLayout;
	private RelativeLayout weiboLayout;
	private RelativeLayout qqLayout;
	private TextView quickSignView;
	private TextView forgetPasswordView;
	/**
	 * Built with the activity so the same instance is registered in initReceiver and unregistered
	 * in onDestroy.
	 */
	private LoginExitReceiver exitReceiver = new LoginExitReceiver();

	/**
	 * Filled by submitAccountLogin; LoginCallback.onSuccess reads password later to store its
	 * encoded form, so it must still hold the submitted value when the callback fires.
	 */
	private String phone;
	private String password;
	/**
	 * Set to this activity in initReceiver; callbacks cast it back to Activity for runOnUiThread,
	 * so initReceiver must run before any click can reach doLogin.
	 */
	private Context context;
	private ThirdPartyLoginHelper loginHelper;
	/**
	 * Set only by submitAccountLogin, so third-party durations in reportLoginTime are measured
	 * from the last account attempt, or from zero if there was none.
	 */
	private long loginStartTime;

	private final String TAG = "LoginActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_login);
		// Resizing keeps the form above the soft keyboard, and the keyboard starts hidden instead
		// of popping up for the first field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Runs first because it assigns context, which the click handlers and callbacks use.
		initReceiver();
		initViews();
		initLoginHelper();
    }

    private void initReceiver() {
    	context = this;

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.exit.login");
		registerReceiver(exitReceiver, filter);
    }

	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.input_phone_et);
		passwordInput = (EditText) findViewById(R.id.input_password_et);
		loginButton = (Button) findViewById(R.id.login_btn);
		qqLayout = (RelativeLayout) findViewById(R.id.login_qq_rl);
		weiboLayout = (RelativeLayout) findViewById(R.id.login_weibo_rl);
		weixinLayout = (RelativeLayout) findViewById(R.id.login_weixin_rl);
		quickSignView = (TextView) findViewById(R.id.quick_sign_tv);
		forgetPasswordView = (TextView) findViewById(R.id.forget_password_tv);

		loginButton.setOnClickListener(this);
		quickSignView.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);

		// Wires the logo only in debug builds; in release builds the logo has no handler.
		setupServerSwitch();
	}

	private void initLoginHelper() {
		loginHelper = new ThirdPartyLoginHelper();
	}

	/**
	 * Tap-tracking state for the hidden server chooser; serverDialogShowing ignores taps while the
	 * chooser is open.
	 */
	private long lastLogoClickTime;
	private int logoClickCount;
	private boolean serverDialogShowing;
	private void setupServerSwitch() {
		if (DebugUtils.isDebug()) {
			findViewById(com.base.R.id.logo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (serverDialogShowing) {
						return;
					}

					long currentTime = System.currentTimeMillis();
					// A tap counts toward the sequence if it is the first or comes within 500 ms
					// of the previous one. Example: taps at 0, 200 and 400 ms give counts 1, 2, 3
					// and open the dialog; a gap of 600 ms restarts the count at 1.
					if (lastLogoClickTime == 0 || (currentTime - lastLogoClickTime) < 500) {
						logoClickCount++;
					} else {
						logoClickCount = 1;
					}

					if (logoClickCount == 3) {
						serverDialogShowing = true;
						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
						builder.setTitle("选择服务器");

						// 开发、测试、正式 地址要一一对应
						final String[] options = {"开发环境：http://192.168.200.228:8030",
								"测试环境：http://192.168.0.203:8030",
								"正式环境：http://prod.example:8030"};
						final String[] hostAddrs = {"http://192.168.200.228:8030", "http://192.168.0.203:8030", "http://prod.example:8030"};
						// Preselects the entry matching the current serverUrl after trimming; if
						// none matches, the first entry stays checked.
						int currPos = 0;
						for (int i = 0; i < hostAddrs.length; i++) {
							if (UrlConstants.serverUrl.trim().equals(hostAddrs[i])) {
								currPos = i;
								break;
							}
						}
						builder.setSingleChoiceItems(options, currPos, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Writes the chosen host into both UrlConstants.serverUrl and
								// AccountUrls.hostUrl so content and account requests point at the
								// same server.
								UrlConstants.serverUrl = hostAddrs[i];
								UrlConstants.serverUrl = hostAddrs[i];
								com.free.hot.accountsystem.account.AccountUrls.hostUrl = hostAddrs[i];
								dialogInterface.dismiss();
								Toast.makeText(LoginActivity.this, "已选：" + options[i], Toast.LENGTH_SHORT).show();
							}
						});

						AlertDialog dialog = builder.show();
						dialog.setCanceledOnTouchOutside(false);
						// Cancelling also dismisses a dialog, so the flag is cleared whether the
						// user picks an entry or presses back; outside touches are disabled.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								serverDialogShowing = false;
							}
						});
						logoClickCount = 0;
						lastLogoClickTime = 0;
					}
					lastLogoClickTime = System.currentTimeMillis();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration lasts from onStart to onStop, so a FinishLoginEvent posted while the screen
		// is stopped is not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void onEvent(FinishLoginEvent messageEvent) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_weixin_rl:
			login("LoginActivity_Weixin", "LoginWeChat", LoginType.LOGIN_THIRD.getCode(), "wechat");
			break;
		case R.id.login_weibo_rl:
			login("LoginActivity_Weibo", "LoginWeibo", LoginType.LOGIN_THIRD.getCode(), "weibo");
			break;
		case R.id.login_qq_rl:
			// This layout starts a LOGIN_IMEI login with no platform; if doLogin returns false
			// because there is no network, the user is sent to MainActivity anyway.
			if (!login("LoginActivity_hangout", "LoginHangout", LoginType.LOGIN_IMEI.getCode(), null)) {
				context.startActivity(new Intent(context, MainActivity.class));
				finish();
			}
			break;
		case R.id.login_btn:
			submitAccountLogin();
			break;
		case R.id.quick_sign_tv:
			if (!NetworkUtils.checkNetworkAndReport("LoginActivity_SignIn")) {
				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
				break;
			}
			ActivityLauncher.start(context, new Intent(context, SignInActivity.class));
			break;
		case R.id.forget_password_tv:
			if (!NetworkUtils.checkNetworkAndReport("LoginActivity_FindPassword")) {
				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
				break;
			}
			ActivityLauncher.start(context, new Intent(context, FindPasswordActivity.class));
			break;
		}
	}

	private boolean login(final String buttonEvent, final String reportEvent, final String loginType, final String platform) {
		// Reuses the saved USER_NAME (empty if none) with a null password for the third-party and
		// IMEI paths.
		return doLogin(buttonEvent, reportEvent, loginType, platform, null, PrefsHelper.getInstance().getString("USER_NAME", ""));
	}

	/**
	 * Returns true once the request is handed off and false only when the network check fails,
	 * which callers use to restore the button or navigate. LOGIN_THIRD is matched ignoring case;
	 * any other type goes to AccountClient.register with an empty second argument.
	 */
	private boolean doLogin(final String buttonEvent, final String reportEvent, final String loginType, final String platform, final String password, final String userName) {

		boolean inprocess = false;
		if (!NetworkUtils.checkNetworkAndReport(buttonEvent)) {
			Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
			return inprocess;
		}

		PrefsHelper.getInstance().putString("LOGIN_TYPE", loginType);
		inprocess = true;
		Analytics.getInstance().trackLoginBy(reportEvent);
		if (LoginType.LOGIN_THIRD.getCode().equalsIgnoreCase(loginType)) {
			loginHelper.login(this, platform, new LoginCallback(loginType, platform));
		} else {
			AccountClient.getInstance().register(loginType, "", password, userName, new LoginCallback(loginType, null));
		}
		return inprocess;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the helper can finish a third-party flow it started with this
		// activity.
		loginHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void submitAccountLogin() {
		phone = phoneInput.getText().toString();
		password = passwordInput.getText().toString();
		// A phone entry containing the literal "书友" skips the phone-format and empty checks;
		// otherwise an invalid or empty phone, or an empty password, stops here with a toast.
		if (!phone.contains("书友") && (!AccountValidator.isValidPhone(phone) || phone.equals("") || (password.equals("")))) {
			Toast.makeText(context, "请输入正确信息！", Toast.LENGTH_SHORT).show();
			return;
		}


		if (password.equals("") || !AccountValidator.isValidPassword(password)) {
			Toast.makeText(LoginActivity.this, R.string.sign_input_current_password, Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks repeat submissions; the button is re-enabled by the callback, or right away when
		// doLogin returns false.
		loginButton.setClickable(false);
		loginStartTime = System.currentTimeMillis();
		if (!doLogin("LoginActivity_Hangout", "LoginUL", LoginType.LOGIN_ACCOUNT.getCode(), null, password, phone)) {
			loginButton.setClickable(true);
		}
	}

	/**
	 * Carries the login type and platform so each outcome handler can tell account, third-party
	 * and IMEI logins apart.
	 */
	private class LoginCallback implements StatusCallback {
		private String loginType;
		private String platform;

		LoginCallback(String loginType, String platform) {
			this.loginType = loginType;
			this.platform = platform;
		}

		@Override
		public void onSuccess() {
			reportLoginTime();

			if (LoginType.LOGIN_ACCOUNT.getCode().equalsIgnoreCase(loginType)) {
				loginButton.setClickable(true);
				// Only account logins save the password, passed through PasswordEncoder and stored
				// under "PASSWORD".
				PrefsHelper.getInstance().putString("PASSWORD", PasswordEncoder.encode(password));
			}
			// the legacy API signs in to the same account, by this session's token, before home opens
			KJApplicationInfo.nbsApi.loginAccountToken(context, UserManager.getInstance().getToken(), new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					enterHome();
				}

				@Override
				public void onFailed(NBSError error) {
					enterHome();
				}
			});
		}

		/**
		 * The broadcast closes the splash screen before MainActivity opens; this activity then
		 * finishes.
		 */
		private void enterHome() {
			Intent intent = new Intent("action.exit.splash");
			sendBroadcast(intent);
			context.startActivity(new Intent(context, MainActivity.class));
			finish();
		}

		@Override
		public void onFailure(final String error) {
			// An IMEI failure still goes home: the notice toast is posted to the UI thread while
			// navigation proceeds immediately.
			if (LoginType.LOGIN_IMEI.getCode().equalsIgnoreCase(loginType)) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "网络请求异常！部分功能暂不可用！", Toast.LENGTH_SHORT).show();
					}
				});
				Intent intent = new Intent("action.exit.splash");
				sendBroadcast(intent);
				context.startActivity(new Intent(context, MainActivity.class));
				finish();
			} else {
				// Other failures re-enable the button for account logins, track third-party
				// failures only when the platform is "wechat", then show the server's message or a
				// generic retry message when it is empty.
				if (LoginType.LOGIN_ACCOUNT.getCode().equalsIgnoreCase(loginType)) {
					loginButton.setClickable(true);
				} else if (LoginType.LOGIN_THIRD.getCode().equalsIgnoreCase(loginType)) {
					if ("wechat".equalsIgnoreCase(platform)) {
						Analytics.getInstance().trackWeixinLogin("failure : " + error);
					}
				}
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (error.equals("")) {
							Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

		@Override
		public void onComplete() {
			// Re-enables the button for account logins and posts the generic retry toast.
			if (LoginType.LOGIN_ACCOUNT.getCode().equalsIgnoreCase(loginType)) {
				loginButton.setClickable(true);
			}
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
				}
			});
		}

		private void reportLoginTime() {
			if (LoginType.LOGIN_ACCOUNT.getCode().equalsIgnoreCase(loginType)) {
				// Elapsed time is whole seconds by integer division; for example, 2700 ms after
				// loginStartTime gives "LoginUL_2".
				Analytics.getInstance().trackLoginTime("LoginUL_" + ((System.currentTimeMillis() - loginStartTime) / 1000));
			} else if (LoginType.LOGIN_THIRD.getCode().equalsIgnoreCase(loginType)) {
				if ("wechat".equalsIgnoreCase(platform)) {
					Analytics.getInstance().trackLoginTime("LoginWechat_" + ((System.currentTimeMillis() - loginStartTime) / 1000));
					Analytics.getInstance().trackWeixinLogin("success");
				} else if ("weibo".equalsIgnoreCase(platform)) {
					Analytics.getInstance().trackLoginTime("LoginWeibo_" + ((System.currentTimeMillis() - loginStartTime) / 1000));
				} else if ("qq".equalsIgnoreCase(platform)) {
					Analytics.getInstance().trackLoginTime("LoginQq_" + ((System.currentTimeMillis() - loginStartTime) / 1000));
				}
			} else if (LoginType.LOGIN_THIRD.getCode().equalsIgnoreCase(loginType)) {
				Analytics.getInstance().trackLoginTime("LoginImei_" + ((System.currentTimeMillis() - loginStartTime) / 1000));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the helper against this activity, then unregisters the receiver registered in
		// initReceiver.
		loginHelper.release(this);
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Asks the rest of the app to exit before the default back handling closes this screen.
		sendBroadcast(new Intent("BASE_EXIT_APP"));
		super.onBackPressed();
	}

	// 退出登录时收到广播
	class LoginExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "action.exit.login" broadcast closes this screen without checking the intent's
			// contents.
			finish();
		}
	}
}
