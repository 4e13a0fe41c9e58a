/*
 * Base for screens that prove a phone number with an SMS code. A subclass supplies the account
 * action and what to do once the code is verified, and must call initViews before any click. A tap
 * first needs a network, then either asks for a code or checks the typed code. The code button
 * starts a 60-second countdown that locks the number field; a failed send cancels the countdown
 * early. A correct code hands the check's reply, the phone and the password to onCodeVerified,
 * which must re-enable okButton itself on failure.
 */
package com.free.hot.novel.newversion.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.utils.AccountValidator;
import com.ikan.novel.R;
import com.zh.base.thread.NetworkUtils;

import org.json.JSONObject;

/**
 * A screen that proves a phone number with an SMS code before acting on it (binding it, setting a
 * new password): the number, code and password fields, the code button with its 60-second count
 * down, and the checks of what is typed.
 */
public abstract class PhoneCodeActivity extends BaseActivity implements View.OnClickListener {

    protected EditText phoneEditText;
    protected EditText codeEditText;
    protected EditText passwordEditText;
    protected Button codeButton;
    protected Button okButton;
    /**
     * The running countdown, if any; both stopCountDown and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;

    /** The account action (AccountAction code) the SMS code is asked and checked for. */
    protected abstract String getAction();

    /** Acts on the number once its code checked out (the code check's reply is json). */
    protected abstract void onCodeVerified(JSONObject json, String phone, String password);

    /** Shows the layout with its title and finds the fields. */
    protected void initViews(int layout, int titleId, String title) {
        setContentView(layout);
        initTitle(titleId, title);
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
        // Both buttons need a network; without one neither the code request nor the check is sent.
        if (!NetworkUtils.checkNetworkAndReport(getClass().getSimpleName())) {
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
        // The countdown starts before the request, so the code button cannot be pressed again
        // while the send is in progress.
        startCountDown();
        // bindPhone is the call that sends the SMS code, for whichever action the subclass
        // returns.
        AccountManager.getClient(this).bindPhone(phone, getAction(), new MessageCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(PhoneCodeActivity.this, R.string.sms_code_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(PhoneCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                // A failed send ends the countdown at once, so the user can ask again without
                // waiting.
                stopCountDown();
            }
        });
    }

    private void submit() {
        final String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        // The password is not trimmed, unlike the phone number and the code.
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
        // Stays disabled after a correct code; the subclass decides when to turn it back on.
        okButton.setEnabled(false);
        AccountManager.getClient(this).verifyCode(phone, code, getAction(), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                onCodeVerified(json, phone, password);
            }

            @Override
            public void onFailure() {
                okButton.setEnabled(true);
                Toast.makeText(PhoneCodeActivity.this, R.string.sms_code_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startCountDown() {
        codeButton.setEnabled(false);
        // The number is locked while a code is pending, so the code that is checked belongs to the
        // number it was sent to.
        phoneEditText.setEnabled(false);
        countDownTimer = new CountDownTimer(60 * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: 59,400 ms remaining shows "59".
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
        // The button's label and the number field return to their normal state when the time runs
        // out or a send fails.
        codeButton.setText(R.string.sign_get_auth_word);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no later tick writes to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
