package com.free.hot.novel.newversion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.ikan.novel.R;
import com.zh.base.event.UserChangedEvent;
import com.zh.base.thread.PasswordEncoder;
import com.zh.base.thread.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Binds a phone number to the signed-in account: an SMS code ("bd") proves the number, and the
 * password typed here becomes the password for signing in with it.
 */
public class BindPhoneActivity extends PhoneCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.nv_activity_bind_phone, R.id.nva_bp_title, getString(R.string.bind_phone_title));
    }

    @Override
    protected String getAction() {
        return AccountAction.BIND.getCode();
    }

    @Override
    protected void onCodeVerified(JSONObject json, final String phone, final String password) {
        AccountClient.getInstance().bindPhone(phone, password, new StatusCallback() {
            @Override
            public void onSuccess() {
                UserManager.getInstance().setPhoneNumber(phone);
                PrefsHelper.getInstance().putString("PASSWORD", PasswordEncoder.encode(password));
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
}
