/*
 * Collects a mobile number, password and SMS code for a registration screen: the SMS button asks
 * for a code and the register button submits all three. A tap on the SMS button starts a 60-second
 * countdown in SmsCodeManager with this activity as the listener, and then requests a code for the
 * register action. The three countdown callbacks disable the button, relabel it each tick and
 * finally re-enable it. The EventBus registration made in initContent is undone in onDestroy,
 * which also releases the SmsCodeManager instance.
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
import android.widget.Toast;

import com.base.R;
import com.free.hot.accountsystem.account.AccountAction;
import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.client.AccountManager;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.page.userpage.InputValidator;
import com.free.hot.os.android.ui.page.userpage.SmsCodeManager;

import org.simple.eventbus.EventBus;

/**
 * Registration screen: validates mobile, password and SMS code locally, registers them through
 * AccountManager, then calls ReadingService.register(); SMS button state follows SmsCodeManager
 * countdown callbacks.
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener, SmsCodeManager.SmsCodeListener
{
    
    private EditText nameEdit;
    
    private EditText pwdEdit;
    
    private EditText smsEdit;
    
    private Button smsButton;
    
    private Button registerButton;
    
    private ImageButton eyeButton;
    
    /**
     * Tracks whether the password is shown as plain text; it starts false, so the first tap on the
     * eye button reveals the password and the next tap masks it again.
     */
    private boolean pwdVisible = false;
    
    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        super.initContent(savedInstanceState);
        setTitle(R.string.register_page_title_new);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.activity_register_new, null);
        setContentView(layoutView);
        initViews();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }
    
    private void initViews()
    {
        nameEdit = (EditText)findViewById(R.id.edt_name);
        pwdEdit = (EditText)findViewById(R.id.edt_pwd);
        smsEdit = (EditText)findViewById(R.id.edt_sms);
        smsButton = (Button)findViewById(R.id.btn_sms);
        registerButton = (Button)findViewById(R.id.btn_register);
        eyeButton = (ImageButton) findViewById(R.id.igb_eye);
        eyeButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        // Both fields are read on every click, even for the eye toggle, because the SMS and
        // register branches each validate them.
        String mobile = nameEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        int id = v.getId();
        if (id == R.id.btn_sms)
        {
            // start counting down for the sms code.
            if (InputValidator.isValidAccount(this, mobile)
                    && InputValidator.isValidPassword(this, pwd))
            {
                // The password is checked before a code is sent as well, so an invalid password
                // means no code is requested; the && stops at the first failing check.
                SmsCodeManager smsMana = SmsCodeManager.getInstance(this);
                // The countdown starts before the request is sent, so onCountdownStart disables
                // the button right away; 60 is the length in seconds that onCountdownTick counts
                // against.
                smsMana.startCountdown(this, 60);
                smsMana.requestCode(mobile, AccountAction.REGISTER.getCode());
            }
        }
        else if (id == R.id.btn_register)
        {
            String smscode = smsEdit.getText().toString();
            // All three checks must pass, in the order mobile, password, code; any failure sends
            // nothing and leaves the screen as it is.
            if (InputValidator.isValidAccount(this, mobile) && InputValidator.isValidPassword(this, pwd) && InputValidator.isValidSmsCode(this, smscode))
            {
                // registers the mobile with the SMS code it was sent, then counts the event.
                AccountManager.getClient(this).register(mobile, pwd, smscode, AccountAction.REGISTER.getCode(), new MessageCallback() {
                    @Override
                    public void onSuccess() {
                        // Runs only after the server accepts the registration, and then the screen
                        // closes; on failure the screen stays open with the entered values so the
                        // user can try again.
                        ReadingService.register();
                        Toast.makeText(UserRegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        // Shows the server's own message rather than a fixed resource string.
                        Toast.makeText(UserRegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        else if (id == R.id.igb_eye)
        {
            // to show password or to hide
            pwdVisible = !pwdVisible;
            if (pwdVisible) 
            {
                // Plain-text branch: single-line display replaces the password transformation, and
                // the input type drops the password variation.
                pwdEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                eyeButton.setImageResource(R.drawable.eye_visable);
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            } else 
            {
                // Masked branch: sets the password variation and the password transformation,
                // matching the state where pwdVisible is false.
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeButton.setImageResource(R.drawable.eye_invisable);
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the SmsCodeManager instance that onClick used to start the countdown and
        // request the code.
        SmsCodeManager.getInstance(this).release();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onCountdownStart()
    {
        // Shown as soon as the countdown starts; the button is disabled so no second code can be
        // requested until onCountdownEnd.
        smsButton.setText("还剩59s");
        smsButton.setEnabled(false);
    }
    
    @Override
    public void onCountdownTick(int elapsedSeconds)
    {
        // elapsedSeconds counts up while the label counts down from the 60 passed to
        // startCountdown; for example, 5 elapsed seconds shows 55.
        smsButton.setText("还剩(" + (60 - elapsedSeconds) + ")s");
    }
    
    @Override
    public void onCountdownEnd()
    {
        // Restores the button's label from resources and lets the user request another code.
        smsButton.setText(getResources().getString(R.string.register_page_sms));
        smsButton.setEnabled(true);
    }
}
