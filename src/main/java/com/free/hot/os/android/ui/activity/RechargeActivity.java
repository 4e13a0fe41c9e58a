/*
 * Shows the recharge screen for a purchase: launch passes the current balance, the goods price and
 * an optional name, and the screen offers top-up amounts that cover the shortfall. It works
 * through inherited fields (payType, payChannel, payPrice, chargeConfig, payButton) and hooks:
 * when charge info loads, refreshAmounts rebuilds the amount list for the current payType, and
 * picking an amount copies its values into payChannel and payPrice. The balance is fetched again
 * on every resume and on refreshBalance. doPay hands off to startPay with this activity as
 * listener, and onRechargeSuccess sets app flags and closes the screen.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.recharge.RechargeParams;
import com.free.hot.os.android.net.pay.AmountEntry;
import com.free.hot.os.android.net.pay.AmountList;
import com.free.hot.os.android.net.pay.RechargeListener;
import com.free.hot.os.android.ui.uicontrols.PayAmountSelector;
import com.free.hot.os.android.ui.uicontrols.SinglePayChannalSelector;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.sign.SignManager;

/**
 * desc   : RechargeActivity
 * 充值
 */
public class RechargeActivity extends ChargeBaseActivity implements RechargeListener {

    private int myMoney;
    private String goodsName;
    private int goodsPrice;

    private TextView balanceView;
    private PayAmountSelector amountSelector;
    private AmountList amountItems;

    /**
     * True when launch passed -1 as the balance; checked on recharge success to mark the user as
     * new.
     */
    private boolean balanceUnknown;

    public static void launch(Context context, int myMoney, String goodsName, int price) {
        Intent intent = new Intent(context, RechargeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_my_money", myMoney);
        bundle.putInt("key_goods_price", price);
        // The name is stored only when non-empty, so initData otherwise leaves goodsName null.
        if (!StringUtils.isEmpty(goodsName)) {
            bundle.putString("key_goods_name", goodsName);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle bundle) {
        myMoney = bundle.getInt("key_my_money");
        goodsPrice = bundle.getInt("key_goods_price");

        if (bundle.containsKey("key_goods_name")) {
            goodsName = bundle.getString("key_goods_name");
        }
    }

    @Override
    protected void initContent(Bundle state) {
        // Assigned before super.initContent, so it is already set when the inherited setup runs.
        pageRef = "android_purchase";
        super.initContent(state);
        setTitle(R.string.reharge_title);
        LayoutInflater factory = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.page_recharge_new, null);
        setContentView(v);
        initViews(v);
        initChargeButton();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        amountSelector.setOnChannalListener(new PayAmountSelector.OnChannelListener() {

            @Override
            public void onChannelSelected(int channelId) {
                if (ListUtil.isNotEmpty(amountItems)) {
                    // channelId is used as an index into amountItems, in the order loadChannels
                    // added the entries.
                    AmountEntry entry = (AmountEntry) amountItems.get(channelId);
                    if (entry != null) {
                        payChannel = entry.amount;
                        payPrice = entry.discountedAmount;
                    }
                }
            }
        });
    }

    private void initViews(View v) {
        balanceView = (TextView) v.findViewById(R.id.user_amount);
        channelSelector = (SinglePayChannalSelector) v.findViewById(R.id.pay_channel);
        amountSelector = (PayAmountSelector) v.findViewById(R.id.pay_selector);

        initListeners();
    }

    private void initChargeButton() {
        payButton.setText(getString(R.string.charge_btn));
        // Set once here from the launch value, so a later fetchUserInfo that replaces myMoney does
        // not clear it.
        if (myMoney == -1) {
            balanceUnknown = true;
        }
    }

    private void showBalance() {
        // Values under 1000 are shown as plain integers, e.g. 999 as "999"; larger ones go through
        // StringUtils.formatThousands.
        String balance = myMoney >= 1000 ? StringUtils.formatThousands(myMoney)
                : Integer.toString(myMoney);
        if (balanceView != null) {
            balanceView.setText(balance);
        }
    }

    @Override
    protected void doPay() {
        startPay(goodsName, this);
    }

    private void loadChannels(int selectedId) {
        if (chargeConfig == null) {
            return;
        }
        RechargeParams params = chargeConfig.findChannel(selectedId);

        if (params != null) {
            // The list is replaced on every call; if nothing ends up in it, the selector keeps
            // whatever list it showed before.
            amountItems = new AmountList();
            final int size = params.paymentMethod.size();
            if (size > 0) {
                // 依次加入不低于所需金额的充值项，遇到低于所需金额的一项即停止，选中最后加入的一项
                int needed = goodsPrice - myMoney;
                for (int i = 0; i < size; i++) {
                    AmountEntry entry = params.paymentMethod.get(i);
                    if (entry == null) {
                        continue;
                    }
                    if (entry.discountedAmount < needed) {
                        // If even the first entry is below needed, payType 9 still keeps it as the
                        // only choice; other pay types end with an empty list and unchanged
                        // payChannel and payPrice.
                        if (i == 0 && payType == 9) {
                            amountItems.add(entry);
                            payChannel = entry.amount;
                            payPrice = entry.discountedAmount;
                        }
                        break;
                    }
                    amountItems.add(entry);
                    payChannel = entry.amount;
                    payPrice = entry.discountedAmount;
                }

                if (amountSelector != null && amountItems.size() > 0) {
                    amountSelector.setParams(amountItems);
                }
            }
        }
    }

    private void fetchUserInfo() {
        LoadingDialog dialog = new LoadingDialog(this, true);
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                // Only an NBSUserInfo result updates the balance; any other result leaves myMoney
                // and the display unchanged.
                if (result instanceof NBSUserInfo) {
                    NBSUserInfo userInfo = (NBSUserInfo) result;
                    myMoney = userInfo.cashBalance;
                    showBalance();
                }
            }
        };
        KJApplicationInfo.nbsApi.fetchAccountInfo(this, callback, dialog);
    }

    @Override
    protected void refreshBalance() {
        fetchUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so the shown balance is refreshed each time the screen comes
        // back to the foreground.
        fetchUserInfo();
    }

    @Override
    protected void refreshAmounts() {
        loadChannels(payType);
    }

    @Override
    protected void onChargeInfoLoaded() {
        refreshAmounts();
    }

    @Override
    public void onRechargeSuccess() {
        // payType 9 finishes without the success toast; every other step below runs for all pay
        // types.
        if (payType != 9) {
            ToastUtil2.show(this, R.string.pay_success);
        }
        if (balanceUnknown) {
            SignManager.getInstance().newUser = true;
        }

        // Both app flags are set before finish so they are already in place when this screen
        // closes.
        AppSettings.getInstance().rechargeSuccess = true;
        AppSettings.getInstance().needRefresh = true;
        finish();
    }
}
