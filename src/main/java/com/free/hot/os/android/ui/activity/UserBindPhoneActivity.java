/*
 * Binds a phone number to the signed-in user by SMS code. On setup it reads the user info and the
 * legacy API's stored login; without a stored password, it shows a password field and requires it,
 * and the password is sent with the bind. The SMS button validates input, starts a 60-second
 * countdown on the shared SmsCodeManager (whose callbacks update the button), and requests a code
 * for the BIND action. The login button has the server verify the code and then bind the phone.
 * The user is marked logged in only after both steps succeed.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.page.userpage.InputValidator;
import com.free.hot.os.android.ui.page.userpage.SmsCodeManager;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.StringUtils;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class UserBindPhoneActivity extends BaseActivity implements SmsCodeManager.SmsCodeListener {
    private Context appContext;
    /**
     * True when the stored legacy login has no password. It shows the password row and adds
     * password validation to both buttons.
     */
    private boolean pwdRequired = false;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText smsEdit;
    private Button smsButton;
    private Button loginButton;
    private ImageButton eyeButton;
    /**
     * Eye toggle state; the password starts masked.
     */
    private boolean pwdVisible = false;
    private NBSUserInfo userInfo;
    private TextView hintText;
    private RelativeLayout pwdLayout;
    /**
     * One listener serves the SMS, login and eye buttons. Each click reads all three fields, even
     * for the eye button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            String account = accountEdit.getText().toString();
            String smsCode = smsEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();

            if (id == R.id.btn_sms) {//sms
                // The countdown starts before the request, so the button locks at once whatever
                // the request's outcome.
                if (InputValidator.isValidAccount(appContext, account) &&
                        (!pwdRequired || InputValidator.isValidPassword(appContext, pwd))) {
                    SmsCodeManager.getInstance(UserBindPhoneActivity.this).startCountdown(UserBindPhoneActivity.this, 60);
                    SmsCodeManager.getInstance(UserBindPhoneActivity.this).requestCode(account, AccountAction.BIND.getCode());
                }
            } else if (id == R.id.btn_login) {//login
                if (InputValidator.isValidAccount(appContext, account) &&
                        InputValidator.isValidSmsCode(appContext, smsCode) &&
                        (!pwdRequired || InputValidator.isValidPassword(appContext, pwd))) {
                    // On valid input the code is checked and the phone bound by the server; only
                    // then is the account marked as logged in locally.
                    bindPhone(account, smsCode, pwdRequired ? pwd : "");
                }

            } else if (id == R.id.igb_eye) {//show pwd
                // Each toggle changes both the input type and the transformation method, and swaps
                // the eye icon to match.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    eyeButton.setImageResource(R.drawable.eye_visable);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // Text class plus the password variation masks the input again.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeButton.setImageResource(R.drawable.eye_invisable);
                }
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitle(R.string.bind_mail_page_title);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_bind_mail_with_pwd, null);
        setContentView(contentView);
        appContext = this;

        userInfo = AppSettings.getInstance().getUserInfo();
        loadBindState();
        EventBus.getDefault().register(this);
    }

    private void loadBindState() {
        // Views are looked up and wired only when AppSettings returns user info.
        if (userInfo != null) {
            NBSLoginInfo loginInfo = KJApplicationInfo.nbsApi.getLoginInfo();
            // A stored login with a non-empty password means no password is needed. A missing
            // login or an empty password requires one.
            if (loginInfo != null && !StringUtils.isEmpty(loginInfo.password)) {
                pwdRequired = false;
            } else {
                pwdRequired = true;
            }
            setupViews(pwdRequired);
        }
    }

    private void setupViews(boolean pwdRequired) {
        accountEdit = (EditText) findViewById(R.id.edt_name);
        pwdEdit = (EditText) findViewById(R.id.edt_pwd);
        smsEdit = (EditText) findViewById(R.id.edt_sms);
        smsButton = (Button) findViewById(R.id.btn_sms);
        loginButton = (Button) findViewById(R.id.btn_login);
        eyeButton = (ImageButton) findViewById(R.id.igb_eye);
        hintText = (TextView) findViewById(R.id.tv_hint);
        pwdLayout = (RelativeLayout) findViewById(R.id.rlyt_pwd);

        smsButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        eyeButton.setOnClickListener(clickListener);

        if (pwdRequired) {
            hintText.setText(getString(R.string.bind_mail_page_warm_pwd_hint));
        } else {
            hintText.setText(getString(R.string.bind_mail_page_warm_hint));
        }

        // The row is hidden with GONE, so the layout closes up over it.
        pwdLayout.setVisibility(pwdRequired ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onCountdownStart() {
        // A fixed first label is shown before any tick arrives. The button stays disabled until
        // onCountdownEnd, so no new request can be sent meanwhile.
        smsButton.setText("还剩59s");
        smsButton.setEnabled(false);
    }

    @Override
    public void onCountdownTick(int seconds) {
        // The argument is subtracted from 60, so a tick of 5 shows 55.
        int leftSeconds = 60 - seconds;
        smsButton.setText("还剩(" + leftSeconds + ")s");
    }

    @Override
    public void onCountdownEnd() {
        // Restores the default label and allows a new request.
        smsButton.setText(getResources().getString(R.string.register_page_sms));
        smsButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmsCodeManager.getInstance(this).release();
        EventBus.getDefault().unregister(this);
    }

    private void bindPhone(final String account, String smsCode, String pwd) {
        // Stays disabled until a callback answers, so a second tap can't start another
        // verification.
        loginButton.setEnabled(false);
        AccountManager.getClient(this).verifyCode(account, smsCode, AccountAction.BIND.getCode(), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only a verified code reaches the bind, using the same BIND action as the SMS
                // request; pwd is empty when no password was required.
                AccountClient.getInstance().bindPhone(account, pwd, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        // Local state changes only after the server accepts the bind; the page
                        // then closes.
                        UserManager.getInstance().setPhoneNumber(account);
                        AppSettings.getInstance().setLoggedIn(true);
                        ReadingService.onLoginSuccess();
                        Toast.makeText(appContext, R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        loginButton.setEnabled(true);
                        // An empty server message falls back to the network error text.
                        Toast.makeText(appContext, StringUtils.isEmpty(message)
                                ? getString(R.string.not_network_excption) : message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // This path also re-enables the button and asks the user to log in again.
                        loginButton.setEnabled(true);
                        Toast.makeText(appContext, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure() {
                // Any verification failure is reported as a wrong code, and the button is
                // re-enabled.
                loginButton.setEnabled(true);
                Toast.makeText(appContext, R.string.sms_code_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
