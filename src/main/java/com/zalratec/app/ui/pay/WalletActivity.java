/*
 * Shows the account's two coin balances from the cached UserManager values, starts an account
 * refresh, and redraws both numbers whenever a UserChangedEvent is delivered on the main thread.
 * Two rows open the recharge history and spending history screens. Each instance stays subscribed
 * to the default EventBus from onCreate until onDestroy.
 */
package com.zalratec.app.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.BaseActivity;
import com.free.hot.novel.newversion.activity.ExpensesRecordActivity;
import com.free.hot.novel.newversion.activity.HistoryRechargeActivity;
import com.ikan.novel.R;
import com.zh.base.event.UserChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's wallet: the recharged coins and the sign-in (gift) coins of the account, with the
 * recharge and spending histories.
 */
public class WalletActivity extends BaseActivity {

    private TextView coinsView;
    private TextView giftCoinsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_wallet);
        initTitle(R.id.nva_wl_title, getString(R.string.user_message_account));
        coinsView = (TextView) findViewById(R.id.wallet_coins_tv);
        giftCoinsView = (TextView) findViewById(R.id.wallet_gift_coins_tv);
        findViewById(R.id.wallet_recharge_history_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, HistoryRechargeActivity.class));
            }
        });
        findViewById(R.id.wallet_consume_history_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, ExpensesRecordActivity.class));
            }
        });
        // Subscribed before the refresh starts, so an event posted when the refresh completes
        // reaches this screen.
        EventBus.getDefault().register(this);
        AccountClient.getInstance().refreshUserInfo(null);
        showCoins();
    }

    /**
     * Both numbers are read fresh from UserManager on each call; the second view shows the sign-in
     * count as the gift coin figure.
     */
    private void showCoins() {
        coinsView.setText(String.valueOf(UserManager.getInstance().getRechargeCoins()));
        giftCoinsView.setText(String.valueOf(UserManager.getInstance().getSignInCount()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserChangedEvent event) {
        showCoins();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the parent tears down, so no event reaches the views of a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
