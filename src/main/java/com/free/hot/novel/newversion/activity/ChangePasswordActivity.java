/*
 * Form for changing the password of the signed-in account. submit checks the three fields and the
 * network locally, in order, and stops at the first problem with a toast. Only then does it send
 * the change through AccountClient. The button stays disabled while the request runs. A completed
 * change signs the user out and sends them to the login screen.
 */
package com.free.hot.novel.newversion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.accountsystem.utils.AccountValidator;
import com.ikan.novel.R;
import com.zh.base.thread.NetworkUtils;

/**
 * Changes the password of the signed-in account: the current password, the new one and the new
 * one again.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_change_password);
        initTitle(R.id.nva_cp_title, getString(R.string.change_password_title));
        oldPasswordEditText = (EditText) findViewById(R.id.old_password_et);
        newPasswordEditText = (EditText) findViewById(R.id.new_password_et);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_et);
        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The password fields are read untrimmed, so spaces count as part of a password.
     */
    private void submit() {
        String oldPassword = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        // The old password only has to be non-empty here; the server decides whether it is right.
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(this, R.string.change_password_old_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The new password must pass AccountValidator before it is compared with the confirmation,
        // so an invalid but matching pair is rejected first.
        if (!AccountValidator.isValidPassword(newPassword)) {
            Toast.makeText(this, R.string.sign_input_current_password, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, R.string.change_password_not_same, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a network the request is never sent and the button stays enabled.
        if (!NetworkUtils.checkNetworkAndReport("ChangePasswordActivity")) {
            Toast.makeText(this, R.string.not_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second tap cannot send a second change while the first is in flight.
        okButton.setEnabled(false);
        AccountClient.getInstance().changePassword(oldPassword, newPassword, new StatusCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(ChangePasswordActivity.this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String message) {
                // Re-enabled so the user can correct the fields and retry; a failure without a
                // message shows the generic network-error text.
                okButton.setEnabled(true);
                Toast.makeText(ChangePasswordActivity.this,
                        TextUtils.isEmpty(message) ? getString(R.string.not_network_excption) : message,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // After the change the stored session is dropped, so the user has to sign in again
                // with the new password on the login screen.
                UserManager.getInstance().logout();
                Toast.makeText(ChangePasswordActivity.this, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
