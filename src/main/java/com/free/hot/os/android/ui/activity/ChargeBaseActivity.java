/*
 * Holds the shared state of the recharge screens (the chosen channel in payType and the chosen
 * amount in payChannel and payPrice) and the pay button that subclasses fill in. initContent
 * creates the button, and setContentView puts it under whatever content the subclass sets.
 * onResume fetches the pay configuration once; on success the channel list is copied into
 * AppSettings, the default channel is selected and onChargeInfoLoaded runs. Choosing a channel
 * clears the amount and calls refreshAmounts. A click on the pay button checks both choices and
 * calls doPay, which is expected to end in startPay.
 */
package com.free.hot.os.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.pay.RechargeListener;
import com.free.hot.os.android.net.recharge.RechargeConfig;
import com.free.hot.os.android.net.recharge.RechargeDispatcher;
import com.free.hot.os.android.ui.uicontrols.SinglePayChannalSelector;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.StringUtils;

/**
 * Base of the charge screens: loads the pay configuration (channels and their amounts) from the
 * server, keeps the chosen channel (payType) and amount (payChannel: money, payPrice: coins), puts
 * the pay button under the screen's content and hands the payment to RechargeDispatcher.
 */
public abstract class ChargeBaseActivity extends BaseActivity {

    /** Channel ids of the channel selector's buttons: WeChat, Alipay, Tenpay, SMS. */
    private static final int[] CHANNEL_IDS = {14, 2, 3, 9};

    /** Page name reported for this screen. */
    protected String pageRef;

    /**
     * Stays null until a fetch succeeds. onResume keeps retrying while it is null.
     */
    protected RechargeConfig chargeConfig;
    protected SinglePayChannalSelector channelSelector;
    protected Button payButton;

    /** Id of the chosen pay channel, -1 before one is chosen. */
    protected int payType = -1;
    /** Money of the chosen amount. */
    protected int payChannel;
    /** Coins of the chosen amount. */
    protected int payPrice;

    /**
     * True while a fetch is in flight, so a second onResume cannot start another one. Both
     * callback outcomes reset it.
     */
    private boolean configLoading;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // setContentView wraps content only once this button exists. Content set before this point
        // is shown without the button.
        payButton = new Button(this);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClicked();
            }
        });
    }

    /** The screen's content with the pay button under it. */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Passes through unchanged when there is no button yet, or when the view is the button
        // itself, which would otherwise be placed inside its own wrapper.
        if (payButton == null || view == payButton) {
            super.setContentView(view, params);
            return;
        }
        LinearLayout wrap = new LinearLayout(this);
        wrap.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the content all the height the button leaves over.
        wrap.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // A View can have only one parent, and addView throws if it already has one. Detaching it
        // first lets a later setContentView move the same button into a new wrapper.
        if (payButton.getParent() instanceof ViewGroup) {
            ((ViewGroup) payButton.getParent()).removeView(payButton);
        }
        wrap.addView(payButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(wrap, params);
    }

    /** Listens to the channel selector: a new channel loads its amounts. */
    protected void initListeners() {
        if (channelSelector != null) {
            channelSelector.setOnChannalListener(new SinglePayChannalSelector.PayChannelListener() {
                @Override
                public void onChannelSelected(int payChannelIndex) {
                    // An index outside CHANNEL_IDS is ignored and the previous payType is kept.
                    if (payChannelIndex >= 0 && payChannelIndex < CHANNEL_IDS.length) {
                        payType = CHANNEL_IDS[payChannelIndex];
                        // The amount is cleared so that an amount chosen under the previous
                        // channel is never paid through the new one. refreshAmounts then offers
                        // the new channel's amounts.
                        payChannel = 0;
                        payPrice = 0;
                        refreshAmounts();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The configuration is fetched only while none is held. This also retries after a failed
        // fetch when the screen comes back.
        if (chargeConfig == null) {
            loadChargeConfig();
        }
    }

    private void loadChargeConfig() {
        // The fetch is skipped while one is running, and when there is no API object to ask.
        if (configLoading || KJApplicationInfo.nbsApi == null) {
            return;
        }
        configLoading = true;
        LoadingDialog dialog = new LoadingDialog(this, true);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                configLoading = false;
                // Any result that is not a RechargeConfig is ignored and chargeConfig stays null,
                // so the next onResume fetches again.
                if (result instanceof RechargeConfig) {
                    chargeConfig = (RechargeConfig) result;
                    // Clearing before adding makes the app-wide channel list equal to the latest
                    // server list, never a mix of old and new entries.
                    AppSettings.getInstance().getRechargeChannels().clear();
                    if (chargeConfig.channels != null) {
                        AppSettings.getInstance().getRechargeChannels().addAll(chargeConfig.channels);
                    }
                    // showChannels runs first so that payType is already set when the subclass's
                    // onChargeInfoLoaded runs.
                    showChannels();
                    onChargeInfoLoaded();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                configLoading = false;
                showErr(ChargeBaseActivity.this, error);
            }
        };
        KJApplicationInfo.nbsApi.fetchPayConfig(this, callback, dialog);
    }

    /** Shows the SMS button only when the server offers SMS, and selects the default channel. */
    private void showChannels() {
        if (channelSelector == null) {
            return;
        }
        channelSelector.setSmsPayBtnVisible(chargeConfig.findChannel(9) != null);
        // When the server's default channel is not offered, the first offered channel's quantity
        // field is used as the id instead. For example, default 14 missing with first quantity 2
        // selects button 1. An id that is not in CHANNEL_IDS selects nothing and leaves payType as
        // it was.
        int id = chargeConfig.defaultChannelId;
        if (chargeConfig.findChannel(id) == null && chargeConfig.channels != null
                && !chargeConfig.channels.isEmpty()) {
            id = chargeConfig.channels.get(0).quantity;
        }
        for (int i = 0; i < CHANNEL_IDS.length; i++) {
            if (CHANNEL_IDS[i] == id) {
                channelSelector.setSelect(i);
                payType = id;
                break;
            }
        }
    }

    private void onPayClicked() {
        // The initial -1 and any other non-positive id both count as no channel chosen.
        if (payType <= 0) {
            ToastUtil2.show(this, "请选择支付方式");
            return;
        }
        // Both the money amount and the coin amount must be positive before doPay runs.
        if (payChannel <= 0 || payPrice <= 0) {
            ToastUtil2.show(this, "请选择充值金额");
            return;
        }
        doPay();
    }

    /** Hands the chosen channel and amount to the recharge; the listener hears of its success. */
    protected void startPay(String goodsName, RechargeListener listener) {
        // The uid is taken from the first source that has one: the configuration's uid, then the
        // logged-in account id, then the user manager's name.
        String uid = chargeConfig != null ? chargeConfig.uid : null;
        if (StringUtils.isEmpty(uid) && KJApplicationInfo.nbsApi != null && KJApplicationInfo.nbsApi.isAccountLogin()) {
            uid = KJApplicationInfo.nbsApi.getUserId();
        }
        if (StringUtils.isEmpty(uid)) {
            // signed in through the newer client
            uid = UserManager.getInstance().getUserName();
        }
        // Each payment gets a fresh dispatcher bound to the current uid and listener.
        RechargeDispatcher dispatcher = new RechargeDispatcher(this, uid);
        dispatcher.setListener(listener);
        dispatcher.recharge(goodsName, payType, payChannel, payPrice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is re-read after any activity returns, whatever its request or result code.
        refreshBalance();
    }

    /** Pays the chosen amount (the pay button). */
    protected abstract void doPay();

    /** Reads the user's balance again. */
    protected abstract void refreshBalance();

    /** Shows the amounts of the chosen channel. */
    protected abstract void refreshAmounts();

    /** The pay configuration has arrived. */
    protected abstract void onChargeInfoLoaded();
}
