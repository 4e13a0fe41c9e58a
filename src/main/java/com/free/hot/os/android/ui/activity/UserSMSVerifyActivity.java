/*
 * Second step of password recovery. It sends an SMS code for the find action to the mobile given
 * in the "mob" extra, and once the entered code passes the local check, it opens
 * UserResetPwdActivity with the mobile and that code. Unlike the register screen, the resend
 * countdown here is run by a main-looper Handler that reposts message 201 to itself every second,
 * sharing elapsedSeconds with onClick. onDestroy removes pending countdown messages and undoes the
 * EventBus registration from initContent.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.base.R;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.os.android.ui.page.userpage.InputValidator;
import com.free.hot.os.android.ui.page.userpage.SmsCodeManager;

import org.simple.eventbus.EventBus;

public class UserSMSVerifyActivity extends BaseActivity implements View.OnClickListener
{
    
    private EditText smsEdit;
    
    private Button smsButton;
    
    private Button verifyButton;
    
    private String mobile;
    
    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        super.initContent(savedInstanceState);
        setTitle(R.string.verify_sms_page_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layoutView = inflater.inflate(R.layout.layout_verify_sms, null);
        setContentView(layoutView);
        initViews();
        EventBus.getDefault().register(this);
        // Not checked here; the mobile is passed unchanged to requestCode and to the next screen.
        mobile = getIntent().getStringExtra("mob");
    }
    
    private void initViews()
    {
        smsEdit = (EditText)findViewById(R.id.edt_sms);
        smsButton = (Button)findViewById(R.id.btn_sms);
        verifyButton = (Button)findViewById(R.id.btn_verify);
        smsButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
    }
    
    /**
     * Written by onClick and by the Handler, both on the main thread; reset to 0 for each new
     * countdown.
     */
    private int elapsedSeconds = 0;
    
    // ticks once per second until 60 seconds have passed
    private Handler countdownHandler = new Handler(Looper.getMainLooper())
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Trace: the first message arrives at once, raises elapsedSeconds from 0 to 1 and
            // shows 59. Each later message comes a second apart. When a message arrives with
            // elapsedSeconds at 60, it takes the else branch and restores the button, about 60
            // seconds after the tap.
            if (msg.what == 201)
            {
                if (elapsedSeconds < 60)
                {
                    countdownHandler.sendEmptyMessageDelayed(201, 1000);
                    elapsedSeconds++;
                    smsButton.setText("还剩(" + (60 - elapsedSeconds) + ")s");
                } else
                {
                    // Drops any 201 message still queued, so the countdown stops here.
                    countdownHandler.removeMessages(201);
                    smsButton.setText(getResources().getString(R.string.register_page_sms));
                    smsButton.setEnabled(true);
                }
            }
        }
    };
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_sms)
        {
            // Counting restarts from zero; the button is disabled below, so a new countdown can
            // only start after the old one has re-enabled it.
            elapsedSeconds = 0;
            countdownHandler.sendEmptyMessage(201);
            smsButton.setText("还剩59s");
            smsButton.setEnabled(false);
            // The code is requested for the find action, the same action UserResetPwdActivity
            // verifies against.
            SmsCodeManager.getInstance(this).requestCode(mobile, AccountAction.FIND.getCode());
        }
        else if (id == R.id.btn_verify)
        {
            String code = smsEdit.getText().toString();
            if (InputValidator.isValidSmsCode(this, code))
            {
                // UserResetPwdActivity checks the code with the server and resets the password.
                startActivity(new Intent(this, UserResetPwdActivity.class).putExtra("mob", mobile).putExtra("code", code));
            }
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (null != countdownHandler)
        {
            // Removing pending 201 messages stops the Handler from touching smsButton after the
            // activity is destroyed.
            countdownHandler.removeMessages(201);
        }
        EventBus.getDefault().unregister(this);
    }
}
