package com.free.hot.os.android.ui.activity;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.base.R;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.page.userpage.InputValidator;
import com.free.hot.os.android.util.StringUtils;

/**
 * Final reset step: takes the mobile and code passed in the intent, checks the new password, then
 * calls ReadingService.resetPassword().
 */
public class UserResetPwdActivity extends BaseActivity implements View.OnClickListener
{
    
    private EditText pwdEdit;
    
    private Button resetButton;
    
    private ImageButton eyeButton;
    
    private String mobile;
    
    private String code;
    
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
        // Read after initViews; both extras may be absent, which onClick treats as a silent no-op.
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
            // Returns without feedback when mobile or code is missing; only the password check can
            // show a message.
            if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(code) || !InputValidator.checkPassword(this, pwd))
            {
                return;
            }
            ReadingService.resetPassword();
        }
        else if (id == R.id.igb_pwd)
        {
            pwdVisible = !pwdVisible;
            if (pwdVisible) 
            {
                pwdEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                // 0x1 is plain text input; 0x81 below adds the password variation.
                pwdEdit.setInputType(0x1);
                eyeButton.setImageResource(R.drawable.eye_visable);
            } else 
            {
                pwdEdit.setInputType(0x81);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeButton.setImageResource(R.drawable.eye_invisable);
            }
        }
        
    }
}
