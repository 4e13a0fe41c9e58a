/*
 * Shows the signed-in user's profile rows from UserManager and PrefsHelper in a RecyclerView, and
 * signs out from its last row. onCreate builds the adapter over the items list, fills it,
 * registers for UserChangedEvent and asks AccountClient to refresh the user. Each UserChangedEvent
 * rebuilds every row from the stored user, so edits made through the adapter show up as soon as
 * the event arrives. Signing out clears login state in three places, posts the change and returns
 * to the login screen.
 */
package com.free.hot.novel.newversion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.adapter.UserInfoAdapter;
import com.free.hot.novel.newversion.adapter.model.UserInfoItem;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.ikan.novel.R;
import com.zh.base.event.UserChangedEvent;
import com.zh.base.thread.PrefsHelper;
import com.zh.base.thread.TextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile: avatar, account name, nickname, phone, sex, age and password rows
 * (UserInfoAdapter edits them), and a last row that signs out.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Shared with UserInfoAdapter; loadItems clears and refills this same list and then notifies
     * the adapter.
     */
    private final List<UserInfoItem> items = new ArrayList<>();
    private UserInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_user_info);
        initTitle(R.id.nva_ui_title, getString(R.string.user_info_title));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The Runnable is the adapter's sign-out callback, run from the footer row.
        adapter = new UserInfoAdapter(items, this, new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
        recyclerView.setAdapter(adapter);
        // Rows are first filled from locally stored user data. Registering before refreshUserInfo
        // lets any UserChangedEvent posted after the refresh reach onEvent.
        loadItems();
        EventBus.getDefault().register(this);
        AccountClient.getInstance().refreshUserInfo(null);
    }

    /**
     * Rebuilds all rows from scratch in display order. The password row appears only for a
     * phone-bound account, and the logout footer is always the last item.
     */
    private void loadItems() {
        UserManager user = UserManager.getInstance();
        items.clear();
        // The avatar row shows no text value; its image address is getUserImgUrl, which
        // UserInfoItem turns into "" when null.
        items.add(new UserInfoItem("userIcon", getString(R.string.user_info_icon), "", user.getUserImgUrl()));
        items.add(new UserInfoItem("userName", getString(R.string.user_info_account), user.getUserName(), null));
        items.add(new UserInfoItem("nickName", getString(R.string.user_info_nickname), user.getNickName(), null));
        String phone = user.getPhoneNumber();
        // A null or empty phone number shows the unbound text instead of a blank value.
        items.add(new UserInfoItem("userTel", getString(R.string.user_info_phone),
                TextUtil.isEmptyOrNull(phone) ? getString(R.string.user_info_unbound) : phone, null));
        items.add(new UserInfoItem("userSex", getString(R.string.user_info_sex), sexText(), null));
        items.add(new UserInfoItem("userAge", getString(R.string.user_info_age), user.getAgeGroup(), null));
        UserInfoItem password = new UserInfoItem("userPassword", getString(R.string.user_info_password), "", null);
        // Only an account with a phone number has a password to change.
        password.hidden = !user.isPhoneBound();
        if (!password.hidden) {
            items.add(password);
        }
        UserInfoItem logout = new UserInfoItem("logout", getString(R.string.user_info_logout), "", null);
        // The last row is the adapter's footer (its own holder), so it is not bound as an info row.
        logout.hidden = true;
        items.add(logout);
        // One full notify, because the row count changes with the password row.
        adapter.notifyDataSetChanged();
    }

    /** USER_SEX is "1" for male and "0" for female (see UserInfoAdapter.modifySex). */
    private String sexText() {
        String sex = PrefsHelper.getInstance().getString("USER_SEX", "");
        if ("1".equals(sex)) {
            return getString(R.string.user_info_male);
        } else if ("0".equals(sex)) {
            return getString(R.string.user_info_female);
        }
        return "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserChangedEvent event) {
        adapter.dismissHeadDialog();
        loadItems();
    }

    /**
     * Clears UserManager, the legacy API login and BookDataManager's login, in that order, before
     * posting UserChangedEvent. Subscribers therefore see a signed-out user, and that includes
     * this screen's own onEvent.
     */
    private void logout() {
        UserManager.getInstance().logout();
        // a sign-in signs the legacy API in too: its held and stored login go as well
        KJApplicationInfo.nbsApi.getLoginInfo().logout();
        BookDataManager.getInstance().clearLogin();
        EventBus.getDefault().post(new UserChangedEvent());
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any screens above an existing LoginActivity in the task, and finish()
        // drops this one, so Back does not return to the signed-out profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
