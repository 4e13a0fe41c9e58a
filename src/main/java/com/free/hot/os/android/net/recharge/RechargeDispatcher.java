/*
 * Routes a recharge request either to SMS payment or to an order-based payment, and on success
 * notifies the rest of the app. recharge validates the input and wraps checkRecharge in a
 * callback. Channel 9 goes through rechargeBySms and SmsRechargeManager; every other channel
 * becomes a RechargeOrder handed to RechargeManager. checkRecharge polls the trade number when a
 * RechargeOrder comes back, and otherwise calls finish directly. finish sends the recharge
 * broadcasts, clears recharge state and calls the listener set through setListener.
 */
package com.free.hot.os.android.net.recharge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.base.R;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.pay.RechargeCleaner;
import com.free.hot.os.android.net.pay.RechargeListener;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.sms.ChargeInfo;
import com.free.hot.os.android.net.recharge.sms.SMSChargingActivity;
import com.free.hot.os.android.net.recharge.sms.SmsRechargeManager;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.view.ChapterBuyDialog;
import com.free.hot.os.android.util.StringUtils;

public class RechargeDispatcher {

    private Context context;
    public String userId;
    public int payWay = -1;
    private RechargeListener listener;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the dispatcher must be
     * created on a thread that has one. It is used for polling in checkRecharge.
     */
    private Handler handler = new Handler();

    /**
     * Indexed by channel - 1 for channels 1 to 5. Channels 14 and 16 reuse the fourth and fifth
     * entries.
     */
    private static final String[] payWayNames = {"\u94F6\u884C\u5361\u652F\u4ED8", "\u652F\u4ED8\u5B9D\u5FEB\u6377\u652F\u4ED8",
            "\u8D22\u4ED8\u901A\u8D26\u53F7\u652F\u4ED8", "\u5FAE\u4FE1\u8D26\u53F7\u652F\u4ED8", "QQ\u94B1\u5305\u652F\u4ED8"};
    /**
     * Set only through setDiscount, and read only when an order is built.
     */
    private boolean discountEnabled;
    private int discountAmount;

    public RechargeDispatcher(Context context, String userId) {
        super();
        this.context = context;
        this.userId = userId;
    }

    public void setListener(RechargeListener listener) {
        this.listener = listener;
    }

    public void setDiscount(boolean enable, int amount) {
        this.discountEnabled = enable;
        this.discountAmount = amount;
    }

    /**
     * amount goes into the order's amountFen and credits into its amount. channel, amount and
     * credits must all be positive; otherwise a toast is shown and nothing else happens, and no
     * listener is called.
     */
    public void recharge(String extra, int channel, int amount, int credits) {

        if (channel <= 0) {
            ToastUtil2.show(context, context.getString(R.string.select_pay_way));
            return;
        }

        if (credits <= 0 || amount <= 0) {
            ToastUtil2.show(context, context.getString(R.string.credit_error));
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object data) {
                checkRecharge(data);
            }
        };

        // channel 9 is SMS payment
        if (channel == 9) {
            rechargeBySms(amount, credits, extra, callback);
        } else {
            String uid = RechargeOrder.formatUid(this.userId);
            // An empty formatted uid ends the request silently, with no toast and no callback.
            if (StringUtils.isEmpty(uid)) {
                return;
            }
            RechargeOrder order = new RechargeOrder();
            if (StringUtils.isEmpty(extra)) {
                extra = context.getString(R.string.reacharge_goods_name);
            }
            // An empty extra is replaced by the goods-name string, and anything longer than 32
            // characters is cut to its first 32.
            if (extra.length() > 32) {
                extra = extra.substring(0, 32);
            }
            order.hasTradeNo = true;
            order.decodedExtra = extra;
            order.amount = credits;
            order.amountFen = amount;
            order.userId = uid;
            order.productCategoryId = channel;
            if (channel == 14) {
                order.orderNo = payWayNames[3];
            } else if (channel == 16) {
                order.orderNo = payWayNames[4];
            } else {
                // The name table holds five entries, so only channels 1 to 5 fit this branch;
                // channel 2, for example, takes the second name.
                order.orderNo = payWayNames[channel - 1];
            }

            if (discountEnabled && discountAmount > 0) {
                order.extraInfo = String.valueOf(discountAmount);
            }

            RechargeManager manager = new RechargeManager(context);
            manager.process(order, callback);
        }
    }

    /**
     * The listener parameter shadows the field. It is the callback built in recharge, so status
     * 200 or null data leads to checkRecharge(null) and then finish.
     */
    private void rechargeBySms(final int amount, final int credit, final String ext, final ResultListener listener) {
        final LoadingDialog dialog = new LoadingDialog(context, true);
        dialog.show();

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object data) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (data != null && data instanceof Integer) {
                        int status = (Integer) data;
                        // Branches: 200 completes. 500 or a ChargeInfo result opens the SMS
                        // charging screen. 1001 shows a toast, but only when context is an
                        // Activity. Any other status just dismisses the dialog. Exceptions thrown
                        // here are swallowed.
                        if (status == 200) {
                            if (listener != null) {
                                listener.onFinished(null);
                            }
                        } else if (status == 500) {
                            // Earlier holder state is cleared, and only the listener, with no
                            // order, is stored before the SMS charging screen starts.
                            RechargeHolder.clear();
                            RechargeHolder.setOrderAndChannel(null, listener);
                            SMSChargingActivity.start2(context, amount, credit, ext, userId);
                        } else if (status == 1001 && context instanceof Activity) {
                            // SMS payment not supported
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil2.show(context, "\u4E0D\u652F\u6301\u77ED\u4FE1\u652F\u4ED8");
                                }
                            });
                        }
                    } else if (data != null && data instanceof ChargeInfo) {

                        RechargeHolder.clear();
                        RechargeHolder.setOrderAndChannel(null, listener);
                        SMSChargingActivity.start2(context, amount, credit, ext, userId);
                    } else if (data == null) {
                        if (listener != null) {
                            listener.onFinished(null);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        SmsRechargeManager manager = new SmsRechargeManager(context);
        manager.recharge(credit, amount, callback, dialog);
    }

    /**
     * For the order path, data is a RechargeOrder and its tradeNo is polled. The dialog closes on
     * both outcomes, but only onFinished reaches finish; onFailed notifies no one. Any other data,
     * including null, goes straight to finish.
     */
    private void checkRecharge(Object data) {
        if (data != null && data instanceof RechargeOrder) {
            RechargeOrder order = (RechargeOrder) data;
            Log.e("paydebug", "checkRecharge:" + order.tradeNo);
            final LoadingDialog dialog = new LoadingDialog(context, true);
            dialog.show();
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onFinished(Object data) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onFailed(NBSError error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            };
            SmsRechargeManager.sendSmsWithPolling(context, handler, new String[] {order.tradeNo}, true, callback, null);
        } else {
            finish();
        }
    }

    /**
     * Shared success ending: broadcasts for the store and both chapter-buy cases, clears recharge
     * state, then calls onRechargeSuccess if a listener was set.
     */
    private void finish() {
        OnlineBookStoreActivity.sendRechargeBroadcast(context);
        ChapterBuyDialog.sendBookRechargeBroadcast(context);
        ChapterBuyDialog.sendVipRechargeBroadcast(context);
        RechargeCleaner.clearRecharge(context);

        if (listener != null) {
            listener.onRechargeSuccess();
        }
    }

}
