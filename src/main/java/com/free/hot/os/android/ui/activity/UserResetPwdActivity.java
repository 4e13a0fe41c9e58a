/*
 * Finishes a password reset using the mobile number and SMS code passed in the intent extras "mob"
 * and "code", which UserSMSVerifyActivity sets. A reset tap validates the new password locally and
 * then runs two chained server calls in resetPassword. The first is verifyCode for the find
 * action, whose reply carries a token. The second is findPassword, started only from inside the
 * first call's success callback. The reset button stays disabled while the calls run, and each
 * failing path enables it again before showing its message.
 */
package com.free.hot.os.android.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.base.R;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.page.userpage.InputValidator;
import com.free.hot.os.android.util.StringUtils;

import org.json.JSONObject;

/**
 * Final reset step: takes the mobile and code passed in the intent, checks the new password, checks
 * the code with the server (which gives the account's token), sets the new password for that
 * account, then calls ReadingService.resetPassword().
 */
public class UserResetPwdActivity extends BaseActivity implements View.OnClickListener
{
    
    private EditText pwdEdit;
    
    private Button resetButton;
    
    private ImageButton eyeButton;
    
    /**
     * Filled from the intent in initContent; either value may be null if the screen was started
     * without the extras.
     */
    private String mobile;
    
    private String code;
    
    /**
     * Starts false, so the first eye tap shows the password.
     */
    private boolean pwdVisible = false;
    
    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        super.initContent(savedInstanceState);
        setTitle(R.string.reset_pwd_page_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layoutView = inflater.inflate(R.layout.layout_reset_pwd, null);
        setContentView(layoutView);
        initViews();
        // Read after initViews; onClick checks both for emptiness before making any request.
        mobile = getIntent().getStringExtra("mob");
        code = getIntent().getStringExtra("code");
    }
    
    private void initViews()
    {
        pwdEdit = (EditText)findViewById(R.id.edt_pwd);
        resetButton = (Button)findViewById(R.id.btn_reset);
        eyeButton = (ImageButton) findViewById(R.id.igb_pwd);
        eyeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_reset)
        {
            String pwd = pwdEdit.getText().toString();
            // An empty mobile or code ends the tap here with no request and no toast from this
            // method.
            if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(code) || !InputValidator.isValidPassword(this, pwd))
            {
                return;
            }
            resetPassword(pwd);
        }
        else if (id == R.id.igb_pwd)
        {
            pwdVisible = !pwdVisible;
            if (pwdVisible) 
            {
                pwdEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                eyeButton.setImageResource(R.drawable.eye_visable);
            } else 
            {
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeButton.setImageResource(R.drawable.eye_invisable);
            }
        }
        
    }

    private void resetPassword(final String pwd)
    {
        // Disabled first so repeated taps cannot start a second verify-and-reset chain while this
        // one is running.
        resetButton.setEnabled(false);
        AccountManager.getClient(this).verifyCode(mobile, code, AccountAction.FIND.getCode(), new JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject json)
            {
                // The token is read from json.dt.tk. A missing dt object gives an empty string,
                // and a dt without tk also gives an empty string from optString, so both cases
                // fall into the no-account branch.
                JSONObject dt = json.optJSONObject("dt");
                String token = dt == null ? "" : dt.optString("tk");
                if (StringUtils.isEmpty(token))
                {
                    resetButton.setEnabled(true);
                    Toast.makeText(UserResetPwdActivity.this, R.string.find_password_no_account, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The token is stored in UserManager before findPassword is called, and
                // findPassword takes only the new password.
                UserManager.getInstance().setToken(token);
                AccountClient.getInstance().findPassword(pwd, new JsonCallback()
                {
                    @Override
                    public void onSuccess(JSONObject result)
                    {
                        // On success the button stays disabled because the screen finishes
                        // straight after.
                        ReadingService.resetPassword();
                        Toast.makeText(UserResetPwdActivity.this, R.string.find_password_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure()
                    {
                        resetButton.setEnabled(true);
                        // This failure comes after the code was accepted, so the message is the
                        // network one rather than the wrong-code one below.
                        Toast.makeText(UserResetPwdActivity.this, R.string.not_network_excption, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure()
            {
                resetButton.setEnabled(true);
                // Any verifyCode failure is reported as a wrong SMS code.
                Toast.makeText(UserResetPwdActivity.this, R.string.sms_code_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
