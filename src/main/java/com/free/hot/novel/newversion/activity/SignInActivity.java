/*
 * Phone registration screen. The user first asks for an SMS code for a phone number, then submits
 * phone, password and code; after registration the app logs in with the same credentials and opens
 * MainActivity. requestAuthCode validates the number, locks the phone field and the code button
 * behind a 60-second CountDownTimer and asks AccountManager to send the code. submitRegistration
 * validates phone and password, registers, then calls AccountClient.loginByPhone. Failure
 * callbacks and the code-sent success move back to the UI thread with runOnUiThread before
 * touching views. The shared timer is cancelled in onDestroy.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.ActionCallback;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.accountsystem.utils.AccountValidator;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.ikan.novel.R;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.PasswordEncoder;
import com.zh.base.thread.PrefsHelper;

public class SignInActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText phoneEditText;
	private EditText passwordEditText;
	private EditText authCodeEditText;
	private Button authCodeButton;
	private Button okButton;

	/**
	 * Read from the input fields on each action and kept in fields so that the nested callbacks,
	 * including the follow-up login, use the same values.
	 */
	private String phoneNumber;
	private String password;

	private String authCode;

	private CountDownTimer countDownTimer;
	/**
	 * Always this activity; the callbacks cast it back to Activity to reach runOnUiThread.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_sign_in);
		initContext();
		initViews();
		initOkButtonStyle();
	}

	private void initContext() {
		context = SignInActivity.this;
		initTitle(R.id.nva_bl_title,context.getString(R.string.sign_in_title));
	}

	private void initViews() {
		phoneEditText = (EditText) findViewById(R.id.phone_number_et);
		passwordEditText = (EditText) findViewById(R.id.password_et);
		authCodeEditText = (EditText) findViewById(R.id.et_auth_code);
		authCodeButton = (Button)findViewById(R.id.get_auth_code_btn);
		okButton = (Button) findViewById(R.id.ok_btn);
		authCodeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	private void initOkButtonStyle(){
		// Starts with the unclickable background; it switches to nv_loading_btn only after a code
		// has been sent successfully.
		okButton.setBackgroundResource(R.drawable.nv_unclick_btn);
	}

	private void requestAuthCode(){
		if (!NetworkUtils.checkNetworkAndReport("SignInActivity")) {
			Toast.makeText(SignInActivity.this, R.string.not_network,
					Toast.LENGTH_SHORT).show();
			return;
		}
		phoneNumber = phoneEditText.getText().toString();
		// An empty or invalid number only shows a toast; no timer starts and no request is sent.
		if (!phoneNumber.equals("")
				&& AccountValidator.isValidPhone(phoneNumber)) {
			authCodeButton.setBackgroundResource(R.drawable.nv_unclick_btn);
			authCodeButton.setEnabled(false);
			phoneEditText.setEnabled(false);

			// 60 000 ms in 1 000 ms ticks; each tick shows the whole seconds left, e.g. 59 400 ms
			// gives "59".
			countDownTimer = new CountDownTimer((long) (1000 * 60), 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					authCodeButton.setText((millisUntilFinished / 1000) + "");
				}

				@Override
				public void onFinish() {
					// Restores the phone field and the code button when the countdown ends, or
					// when it is cut short by a failure.
					phoneEditText.setEnabled(true);
					authCodeButton.setEnabled(true);
					authCodeButton.setBackgroundResource(com.base.R.drawable.nv_loading_btn);
					authCodeButton.setText(R.string.sign_get_auth_word);
				}
			};
			countDownTimer.start();

			// The code request is sent right after the controls are locked, so they stay locked
			// while it is pending.
			AccountManager
					.getClient(context)
					.bindPhone(
							phoneNumber,
							AccountAction.REGISTER.getCode(),
							new MessageCallback() {

								@Override
								public void onFailure(final String message) {

									((Activity) context)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (message.equals("")) {
														Toast.makeText(
																context,
																"",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																context,
																message,
																Toast.LENGTH_SHORT)
																.show();
													}
													// cancel() does not call onFinish, so onFinish is
													// called by hand to unlock the phone field and the
													// code button immediately instead of after 60 s.
													countDownTimer.cancel();
													countDownTimer.onFinish();// 立即结束倒计时
												}
											});
								}

								@Override
								public void onSuccess() {
									((Activity) context)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// A successful send only changes the OK button's
													// background.
													okButton.setBackgroundResource(com.base.R.drawable.nv_loading_btn);
												}
											});
								}
							});

		} else {
			Toast.makeText(SignInActivity.this,
					R.string.sign_input_corrent_phone,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void submitRegistration(){
		phoneNumber = phoneEditText.getText().toString();
		password = passwordEditText.getText().toString();
		authCode = authCodeEditText.getText().toString();

		if (!phoneNumber.equals("")
				&& AccountValidator.isValidPhone(phoneNumber)) {

			// Besides passing the validator, the password may be at most 18 characters; a
			// 19-character password brings up the password toast.
			if (!password.equals("") && AccountValidator.isValidPassword(password)
					&& password.length() <= 18) {
				AccountManager.getClient(context).register(phoneNumber, password,
						authCode, AccountAction.REGISTER.getCode(),
						new MessageCallback() {

							@Override
							public void onFailure(final String messgae) {
								((Activity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (messgae.equals("")) {
											Toast.makeText(
													context,
													"",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, messgae,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}

							@Override
							public void onSuccess() {
								// Once registration succeeds, the app logs in straight away with
								// the same phone and password.
								AccountClient.getInstance().loginByPhone(
										phoneNumber, password,
										new ActionCallback() {

											@Override
											public void onFail() {
												((Activity) context).runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(
																context,
																"",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}

											@Override
											public void onSuccess() {
												// The password is stored encoded by PasswordEncoder,
												// never as typed.
												PrefsHelper
														.getInstance()
														.putString(
																"PASSWORD",
																PasswordEncoder.encode(password));
												PrefsHelper
														.getInstance()
														.putString(
																"LOGIN_TYPE",
																"");
												// The phone number is recorded in UserManager before
												// any navigation.
												UserManager.getInstance().setPhoneNumber(phoneNumber);

												// Two broadcasts, one with each of these actions,
												// are sent before MainActivity starts and this
												// screen finishes.
												Intent exitSplash = new Intent(
														"action.exit.splash");
												sendBroadcast(exitSplash);

												Intent exitLogin = new Intent(
														"action.exit.login");
												sendBroadcast(exitLogin);

												startActivity(new Intent(
														context,
														MainActivity.class));
												finish();
											}
										});
							}
						});
			} else {
				Toast.makeText(SignInActivity.this,
						R.string.sign_input_current_password,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(SignInActivity.this,
					R.string.sign_input_current_phonenumber,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Routes taps from the two buttons registered in initViews.
		switch (v.getId()) {
		case R.id.get_auth_code_btn:
			requestAuthCode();
			break;
		case R.id.ok_btn:
			submitRegistration();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is null if no code was requested; a running one is cancelled so its ticks stop
		// updating views after the activity is gone.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and then passes the event on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
