/*
 * Shows the membership line from the cached UserManager state at once, asks AccountClient to
 * refresh the user info, and redraws the line each time a UserChangedEvent reaches the main
 * thread. The EventBus subscription lasts from onCreate until onDestroy.
 */
package com.zalratec.app.ui.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.BaseActivity;
import com.ikan.novel.R;
import com.zh.base.event.UserChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Membership state of the account: member or not, and until when.
 */
public class VipActivity extends BaseActivity {

    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_vip);
        initTitle(R.id.nva_vip_title, getString(R.string.user_message_member));
        stateView = (TextView) findViewById(R.id.vip_state_tv);
        // Registered before the refresh starts, so an event posted when the refresh completes is
        // not missed.
        EventBus.getDefault().register(this);
        AccountClient.getInstance().refreshUserInfo(null);
        showState();
    }

    /**
     * Picks one of three texts: a member with an end date gets the formatted date, a member
     * without one gets the plain member line, and anyone else gets the not-a-member line.
     */
    private void showState() {
        UserManager user = UserManager.getInstance();
        Date end = user.getVipEndDate();
        if (user.isVip() && end != null) {
            // A fixed numeric year-month-day pattern with a fixed locale, so the text does not
            // change with the device language.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(end);
            stateView.setText(getString(R.string.vip_state_until, date));
        } else if (user.isVip()) {
            stateView.setText(R.string.vip_state_member);
        } else {
            stateView.setText(R.string.vip_state_none);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserChangedEvent event) {
        showState();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
