package com.free.hot.novel.newversion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.accountsystem.utils.AccountValidator;
import com.ikan.novel.R;
import com.zh.base.event.UserChangedEvent;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Binds a phone number to the signed-in account: an SMS code ("bd") proves the number, and the
 * password typed here becomes the password for signing in with it.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private Button codeButton;
    private Button okButton;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_bind_phone);
        initTitle(R.id.nva_bp_title, getString(R.string.bind_phone_title));
        phoneEditText = (EditText) findViewById(R.id.phone_number_et);
        codeEditText = (EditText) findViewById(R.id.et_auth_code);
        passwordEditText = (EditText) findViewById(R.id.password_et);
        codeButton = (Button) findViewById(R.id.get_auth_code_btn);
        okButton = (Button) findViewById(R.id.ok_btn);
        codeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.checkNetworkAndReport("BindPhoneActivity")) {
            Toast.makeText(this, R.string.not_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.get_auth_code_btn) {
            requestCode();
        } else if (v.getId() == R.id.ok_btn) {
            submit();
        }
    }

    private void requestCode() {
        String phone = phoneEditText.getText().toString().trim();
        if (!AccountValidator.isValidPhone(phone)) {
            Toast.makeText(this, R.string.sign_input_corrent_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        startCountDown();
        AccountManager.getClient(this).bindPhone(phone, AccountAction.BIND.getCode(), new MessageCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(BindPhoneActivity.this, R.string.sms_code_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(BindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                stopCountDown();
            }
        });
    }

    private void submit() {
        final String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();
        if (!AccountValidator.isValidPhone(phone)) {
            Toast.makeText(this, R.string.sign_input_corrent_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.sms_code_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AccountValidator.isValidPassword(password)) {
            Toast.makeText(this, R.string.sign_input_current_password, Toast.LENGTH_SHORT).show();
            return;
        }
        okButton.setEnabled(false);
        AccountManager.getClient(this).verifyCode(phone, code, AccountAction.BIND.getCode(), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                AccountClient.getInstance().bindPhone(phone, password, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        UserManager.getInstance().setPhoneNumber(phone);
                        PrefsHelper.getInstance().putString("PASSWORD", password);
                        EventBus.getDefault().post(new UserChangedEvent());
                        Toast.makeText(BindPhoneActivity.this, R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        okButton.setEnabled(true);
                        Toast.makeText(BindPhoneActivity.this,
                                TextUtils.isEmpty(message) ? getString(R.string.not_network_excption) : message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        UserManager.getInstance().logout();
                        Toast.makeText(BindPhoneActivity.this, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(BindPhoneActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                okButton.setEnabled(true);
                Toast.makeText(BindPhoneActivity.this, R.string.sms_code_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startCountDown() {
        codeButton.setEnabled(false);
        phoneEditText.setEnabled(false);
        countDownTimer = new CountDownTimer(60 * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeButton.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                stopCountDown();
            }
        };
        countDownTimer.start();
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        phoneEditText.setEnabled(true);
        codeButton.setEnabled(true);
        codeButton.setText(R.string.sign_get_auth_word);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
