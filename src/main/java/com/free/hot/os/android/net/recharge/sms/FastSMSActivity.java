/*
 * start packs the arguments as extras, initData reads them from a bundle, and onSaveInstanceState
 * writes the same four keys. The pay button runs sendChargeSms. The charge SMS goes out through
 * SmsSender and, only if at least one message was sent, SmsRechargeManager checks the order ids in
 * tid. A finished check goes to RechargeHolder's channel listener and closes the screen; every
 * failure shows a toast and leaves the screen open.
 */
package com.free.hot.os.android.net.recharge.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.RechargeHolder;
import com.free.hot.os.android.ui.activity.BaseActivity;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.StringUtils;

/**
 * Quick SMS recharge: shows the charge SMS of a charge point (number and text), sends it on
 * "pay" and checks the order with the server; the outcome goes to the listener held in
 * RechargeHolder.
 */
public class FastSMSActivity extends BaseActivity {

    private int type;
    private ChargeInfo info;
    private int bookMoney;
    private int money;
    /**
     * Created along with the activity, so it posts to the thread the activity was built on; it is
     * handed to SmsRechargeManager.
     */
    private final Handler handler = new Handler();

    public static void start(Context context, int type, ChargeInfo info, int bookMoney, int money) {
        Intent intent = new Intent(context, FastSMSActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("info", info);
        intent.putExtra("bookmoney", bookMoney);
        intent.putExtra("money", money);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle bundle) {
        type = bundle.getInt("type");
        info = (ChargeInfo) bundle.getSerializable("info");
        bookMoney = bundle.getInt("bookmoney");
        money = bundle.getInt("money");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putSerializable("info", info);
        outState.putInt("bookmoney", bookMoney);
        outState.putInt("money", money);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setTitle("短信支付");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels: at density 2.0 the padding is 32 px, and at 1.5 it is 24 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView text = new TextView(this);
        StringBuilder sb = new StringBuilder();
        // money 10 and bookMoney 1000 give "充值10元，获得1000书币" on the first line.
        sb.append("充值").append(money).append("元，获得").append(bookMoney).append("书币\n");
        if (info != null && !StringUtils.isEmpty(info.smsNumber)) {
            sb.append("将发送短信：").append(info.smsContent == null ? "" : info.smsContent)
                    .append("\n至：").append(info.smsNumber);
        } else {
            sb.append("未获取到计费短信");
        }
        text.setText(sb.toString());
        layout.addView(text);

        Button pay = new Button(this);
        pay.setText("确认支付");
        // The button is enabled only when there is a number to send to, which keeps sendChargeSms
        // from reading a null info or number.
        pay.setEnabled(info != null && !StringUtils.isEmpty(info.smsNumber));
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChargeSms();
            }
        });
        layout.addView(pay);
        setContentView(layout);
    }

    private void sendChargeSms() {
        final LoadingDialog loading = new LoadingDialog(this, true);
        loading.show();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // The sent count arrives as an Integer; any other result counts as 0 sent.
                int sent = result instanceof Integer ? (Integer) result : 0;
                // With no message sent, no order check is made and the dialog is closed here.
                if (sent < 1) {
                    loading.dismiss();
                    ToastUtil2.show(FastSMSActivity.this, "支付失败");
                    return;
                }
                ResultCallback check = new ResultCallback() {
                    @Override
                    public void onFinished(Object result) {
                        loading.dismiss();
                        // The result goes to whichever listener RechargeHolder holds when the
                        // check ends; with none, the result is dropped, but the screen still
                        // closes.
                        ResultListener l = RechargeHolder.getChannel();
                        if (l != null) {
                            l.onFinished(result);
                        }
                        finish();
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        // After a failed check the screen stays open, so the user can press pay
                        // again.
                        loading.dismiss();
                        ToastUtil2.show(FastSMSActivity.this, "支付失败");
                    }
                };
                // A null tid gives an empty id array, and "a,b" gives the two ids "a" and "b".
                new SmsRechargeManager(FastSMSActivity.this).startSmsRecharge(FastSMSActivity.this, loading,
                        info.tid == null ? new String[0] : info.tid.split(","), handler, check);
            }

            @Override
            public void onFailed(NBSError error) {
                loading.dismiss();
                ToastUtil2.show(FastSMSActivity.this, "支付失败");
            }
        };
        // A count of 1 asks for a single message; the callback above receives the number actually
        // sent.
        new SmsSender(this).sendSms(info.smsNumber, info.smsContent, callback, 1);
    }
}
