/*
 * Shows the daily check-in state (days in a row, sign-in coins, whether today is done) and lets
 * the user claim today's reward. The screen draws straight from UserManager's cached values, asks
 * AccountClient to refresh them, and redraws on every UserChangedEvent. Claiming and refreshing
 * therefore update the screen only through that event.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.manager.RewardManager;
import com.ikan.novel.R;
import com.zh.base.event.UserChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Daily check-in: the days checked in in a row, the sign-in coins, and the button that claims
 * today's reward (RewardManager).
 */
public class CheckInActivity extends BaseActivity {

    private TextView daysView;
    private TextView coinsView;
    private Button checkInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_check_in);
        initTitle(R.id.nva_ci_title, getString(R.string.check_in_title));
        daysView = (TextView) findViewById(R.id.check_in_days_tv);
        coinsView = (TextView) findViewById(R.id.check_in_coins_tv);
        checkInButton = (Button) findViewById(R.id.check_in_btn);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardManager.claimDailyReward(CheckInActivity.this);
            }
        });
        // Registered before the refresh request, so a UserChangedEvent posted from that refresh is
        // not missed.
        EventBus.getDefault().register(this);
        AccountClient.getInstance().refreshUserInfo(null);
        // Draws the cached values at once; the refresh's event redraws them if they change.
        showState();
    }

    private void showState() {
        UserManager user = UserManager.getInstance();
        daysView.setText(getString(R.string.check_in_days, user.getCheckInDay()));
        coinsView.setText(getString(R.string.check_in_coins, user.getSignInCount()));
        boolean done = user.isCheckedInToday();
        // Once today is checked in, the button is disabled and shows the checked-in label.
        checkInButton.setEnabled(!done);
        checkInButton.setText(done ? R.string.user_message_qiandao : R.string.user_message_weiqiandao);
    }

    /**
     * Delivered on the main thread because showState writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserChangedEvent event) {
        showState();
    }

    @Override
    protected void onDestroy() {
        // Unregistered in onDestroy so the bus holds no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
