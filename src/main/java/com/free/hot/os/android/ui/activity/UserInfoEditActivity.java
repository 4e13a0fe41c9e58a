/*
 * Lets a logged-in user change their nickname. initContent sends anyone who is not logged in to
 * the login screen and closes this one; otherwise it builds a text field pre-filled from the
 * cached user info and a save button. save sends only the new nickname to the account API and
 * finishes with RESULT_OK on success, or shows a toast and stays open on failure.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.StringUtils;

/**
 * Edits the signed-in user's nickname on the legacy account server; a user who is not signed in
 * is sent to the login screen first. The result is RESULT_OK once the change is saved.
 */
public class UserInfoEditActivity extends BaseActivity {
    private EditText nickView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setTitle("编辑资料");
        // Without an API object or a login there is nothing to edit. Returning right after finish
        // keeps the layout from being built.
        if (KJApplicationInfo.nbsApi == null || !KJApplicationInfo.nbsApi.isAccountLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nickView = new EditText(this);
        nickView.setHint("昵称");
        // The field is pre-filled from the cached profile only when a nickname is known.
        NBSUserInfo current = AppSettings.getInstance().getUserInfo();
        if (current != null && current.nickName != null) {
            nickView.setText(current.nickName);
        }
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(nickView);
        layout.addView(save);
        setContentView(layout);
    }

    private void save() {
        // Spaces are trimmed first, so a nickname made only of spaces counts as empty.
        String nick = nickView.getText().toString().trim();
        if (StringUtils.isEmpty(nick)) {
            ToastUtil2.show(this, "昵称不能为空");
            return;
        }
        // The new info object carries only the nickname; no other field of the profile is set.
        NBSUserInfo info = new NBSUserInfo();
        info.nickName = nick;
        KJApplicationInfo.nbsApi.updateUserInfo(this, info, new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                ToastUtil2.show(UserInfoEditActivity.this, "保存成功");
                // RESULT_OK tells the caller that the nickname changed so it can refresh its copy.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(NBSError error) {
                ToastUtil2.show(UserInfoEditActivity.this, "保存失败，请重试");
            }
        });
    }
}
