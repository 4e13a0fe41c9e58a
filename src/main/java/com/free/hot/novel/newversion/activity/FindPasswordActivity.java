package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.ikan.novel.R;
import com.zh.base.thread.PasswordEncoder;
import com.zh.base.thread.PrefsHelper;

import org.json.JSONObject;

/**
 * Sets a new password for the account of a phone number: an SMS code ("zh") proves the number,
 * its check gives that account's token, and the new password is sent with it.
 */
public class FindPasswordActivity extends PhoneCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.nv_activity_find_password, R.id.nva_fp_title, getString(R.string.find_password_title));
    }

    @Override
    protected String getAction() {
        return AccountAction.FIND.getCode();
    }

    @Override
    protected void onCodeVerified(JSONObject json, String phone, final String password) {
        JSONObject dt = json.optJSONObject("dt");
        String token = dt == null ? "" : dt.optString("tk");
        if (TextUtils.isEmpty(token)) {
            okButton.setEnabled(true);
            Toast.makeText(this, R.string.find_password_no_account, Toast.LENGTH_SHORT).show();
            return;
        }
        // ForgotPwd acts on the account of the token the code check gave.
        UserManager.getInstance().setToken(token);
        AccountClient.getInstance().findPassword(password, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                PrefsHelper.getInstance().putString("PASSWORD", PasswordEncoder.encode(password));
                Toast.makeText(FindPasswordActivity.this, R.string.find_password_success, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure() {
                okButton.setEnabled(true);
                Toast.makeText(FindPasswordActivity.this, R.string.not_network_excption, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
