/*
 * Login entry page that the splash opens when no login is stored. It offers account login,
 * third-party login through ThirdPartyLoginHelper and a guest entry, plus links to register and to
 * recover a password. Account login and guest entry each sign in to both the legacy API and the
 * newer AccountClient. Each of these routes that succeeds ends in enterApp, which opens
 * MainActivity and closes this page. A closeScreenPage event with tagInt 1 also closes it.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.home.MainActivity;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.ImageSizeUtil;
import com.free.hot.os.android.ui.uicontrols.widget.ActionBarPopMenuEdittext;
import com.free.hot.os.android.util.ActivityStack;
import com.free.hot.thirdparty.ThirdPartyLoginHelper;
import com.zh.base.thread.PrefsHelper;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class UserGuideLoginActivity extends BaseActivity implements View.OnClickListener {
    private ActionBarPopMenuEdittext accountEdit;
    private ActionBarPopMenuEdittext pwdEdit;
    private TextView forgetPwdText;
    private Button loginButton;
    private LinearLayout qqButton;
    private LinearLayout wechatButton;
    private LinearLayout weiboButton;
    private Button enterButton;
    private TextView registerText;


    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        // The base title bar is hidden so the login layout has the whole page.
        View titleBar = rootLayout.findViewById(R.id.titlebar);
        titleBar.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.activity_login_new, null);
        setContentView(contentView);
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        accountEdit = (ActionBarPopMenuEdittext) findViewById(R.id.user_counter);
        pwdEdit = (ActionBarPopMenuEdittext) findViewById(R.id.user_pwd);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        qqButton = (LinearLayout) findViewById(R.id.igb_qq);
        wechatButton = (LinearLayout) findViewById(R.id.igb_wechat);
        weiboButton = (LinearLayout) findViewById(R.id.igb_weibo);
        enterButton = (Button) findViewById(R.id.btn_enter);
        registerText = (TextView) findViewById(R.id.tv_register);

        ImageView titleBgImage = (ImageView) findViewById(R.id.login_new_title_bg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBgImage.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Width fills the parent; the height is ImageSizeUtil's figure for the app_logo drawable.
        params.height = ImageSizeUtil.computeDrawableHeight(R.drawable.app_logo);
        titleBgImage.setLayoutParams(params);

        loginButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        // setFlags replaces the paint flags, so anti-aliasing is set again after the underline.
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerText.getPaint().setAntiAlias(true);
        forgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdText.getPaint().setAntiAlias(true);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "afterAuthorize")
    public void afterAuthorize(BaseEventNew event) {
        if (event != null) {
            int sourceId = event.tagInt;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login) {
            // The account is trimmed, but the password is sent as typed.
            login(accountEdit.getText().toString().trim(), pwdEdit.getText().toString());
        } else if (id == R.id.tv_register) {
            startActivity(new Intent(this, UserRegisterActivity.class));
        } else if (id == R.id.tv_forget_pwd) {
            startActivity(new Intent(this, UserFindPwdActivity.class));
        } else if (id == R.id.btn_enter) {
            enterAsGuest();
        } else if (id == R.id.igb_qq || id == R.id.igb_wechat || id == R.id.igb_weibo) {
            // Maps the clicked button to the platform name passed to the helper.
            String platform = id == R.id.igb_qq ? "qq" : id == R.id.igb_wechat ? "wechat" : "weibo";
            new ThirdPartyLoginHelper().login(this, platform, new StatusCallback() {
                @Override
                public void onSuccess() {
                    // Success opens the home screen; failure only shows the message and leaves the
                    // page open.
                    enterApp();
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(UserGuideLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * Account login through the legacy API; on success the newer client signs in to the same
     * account, as the login screen does, and the app's home screen opens.
     */
    private void login(final String account, final String password) {
        // The check runs on the trimmed account, so an account of only spaces is rejected here
        // before any request.
        if (account.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.account_login_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Re-enabled only on failure; on success the page closes instead.
        loginButton.setEnabled(false);
        KJApplicationInfo.nbsApi.loginByPassword(this, account, password, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // Results are moved to the UI thread before touching the button or starting the
                // newer client's sign-in.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // EnterAppCallback opens home whatever the newer client answers, so a
                        // legacy success always leads to the home screen.
                        AccountClient.getInstance().register(LoginType.LOGIN_ACCOUNT.getCode(), "", password, account, new EnterAppCallback());
                    }
                });
            }

            @Override
            public void onFailed(final NBSError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setEnabled(true);
                        // showErr comes from BaseActivity; the page stays open for another try.
                        showErr(UserGuideLoginActivity.this, error);
                    }
                });
            }
        }, null);
    }

    /**
     * "随便看看": a device account signs in, as the login screen's own "随便看看" does, and the
     * legacy API signs in to it by the session's token; the home screen opens either way.
     */
    private void enterAsGuest() {
        // Only onSuccess is overridden. Failure and completion reach enterApp directly through
        // EnterAppCallback, without the legacy token login.
        AccountClient.getInstance().register(LoginType.LOGIN_IMEI.getCode(), "", null,
                PrefsHelper.getInstance().getString("USER_NAME", ""), new EnterAppCallback() {
            @Override
            public void onSuccess() {
                // The token is read after the newer client succeeds, so it belongs to the new
                // session. Either legacy result opens home.
                KJApplicationInfo.nbsApi.loginAccountToken(UserGuideLoginActivity.this, UserManager.getInstance().getToken(), new ResultCallback() {
                    @Override
                    public void onFinished(Object result) {
                        enterApp();
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        enterApp();
                    }
                });
            }
        });
    }

    /** Opens the home screen once the newer client's sign-in has answered. */
    private class EnterAppCallback implements StatusCallback {
        /**
         * Every outcome of the newer client's answer opens the home screen.
         */
        @Override
        public void onSuccess() {
            enterApp();
        }

        @Override
        public void onFailure(String message) {
            enterApp();
        }

        @Override
        public void onComplete() {
            enterApp();
        }
    }

    private void enterApp() {
        // Finishing keeps this page out of the back stack below MainActivity.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "closeScreenPage")
    public void closeScreenPage(BaseEventNew event) {
        // Only tagInt 1 closes the page; other events are ignored.
        if ((event != null) && (event.tagInt == 1))
            finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back is consumed without closing the page; it only sets the exit flag on ActivityStack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().setExitFlag(true);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
