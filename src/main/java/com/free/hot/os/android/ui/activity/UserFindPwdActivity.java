/*
 * Starts password recovery. It sends an SMS code for the FIND action to the entered account and
 * runs a 60-second countdown on the button through SmsCodeManager's callbacks. Once the account
 * and code pass validation, it opens the reset page carrying both values as the mob and code
 * extras.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.base.R;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.os.android.ui.page.userpage.InputValidator;
import com.free.hot.os.android.ui.page.userpage.SmsCodeManager;

import org.simple.eventbus.EventBus;

public class UserFindPwdActivity extends BaseActivity implements View.OnClickListener, SmsCodeManager.SmsCodeListener {
    private EditText accountEdit;
    private EditText codeEdit;
    private Button confirmButton;
    private Button smsButton;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitle(R.string.forget_pwd_page_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.layout_forget_pwd, null);
        setContentView(contentView);
        initViews();
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.edt_name);
        codeEdit = (EditText) findViewById(R.id.edt_sms);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        smsButton = (Button) findViewById(R.id.btn_sms);

        confirmButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String account = accountEdit.getText().toString();
        String smsCode = codeEdit.getText().toString();

        int id = view.getId();
        if (id == R.id.btn_confirm) {//verify code

            // Only InputValidator's local checks run here; a failure keeps the user on this page.
            if (InputValidator.isValidAccount(this, account) &&
                    InputValidator.isValidSmsCode(this, smsCode)) {
                // the code is checked with the server on the reset step, with the new password
                startActivity(new Intent(this, UserResetPwdActivity.class).putExtra("mob", account).putExtra("code", smsCode));

            }
        } else if (id == R.id.btn_sms) {//sms
            // Only the account is needed to request a code. The countdown starts before the
            // request is sent, so the button locks at once.
            if (InputValidator.isValidAccount(this, account)) {
                SmsCodeManager.getInstance(this).startCountdown(this, 60);
                SmsCodeManager.getInstance(this).requestCode(account, AccountAction.FIND.getCode());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmsCodeManager.getInstance(this).release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCountdownStart() {
        // Shows a fixed first label and keeps the button disabled until onCountdownEnd.
        smsButton.setText("还剩59s");
        smsButton.setEnabled(false);
    }

    @Override
    public void onCountdownTick(int seconds) {
        // Computed as 60 minus the argument, so a tick of 5 shows 55.
        int leftSeconds = 60 - seconds;
        smsButton.setText("还剩(" + leftSeconds + ")s");
    }

    @Override
    public void onCountdownEnd() {
        smsButton.setText(getResources().getString(R.string.register_page_sms));
        // Enabled again so another code can be requested.
        smsButton.setEnabled(true);
    }
}
