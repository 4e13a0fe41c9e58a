/*
 * Drives a recharge order from submission to payment. process clears RechargeHolder and picks a
 * route by productCategoryId; category 3 goes through pay. pay obtains a trade number from
 * PayRequester if the order lacks one and builds a signing string. It then dispatches request 102
 * through PayDispatcher and passes the uppercased string result to a PayRequester payment request.
 * That request reports to a RechargeTask, which builds the pay URL, stores the order in
 * RechargeHolder and hands the URL to PayResultHandler. submitOrder instead obtains a trade number
 * and opens PayOSActivity.
 */
package com.free.hot.os.android.net.recharge;

import android.content.Context;
import android.content.Intent;

import com.base.R;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.alipay.AlipayPayer;
import com.free.hot.os.android.net.recharge.request.PayDispatcher;
import com.free.hot.os.android.net.recharge.request.PayRequester;
import com.free.hot.os.android.net.recharge.request.PayResultHandler;
import com.free.hot.os.android.net.recharge.task.RechargeTask;
import com.free.hot.os.android.net.recharge.tenpay.TenpayConfig;
import com.free.hot.os.android.ui.activity.PayOSActivity;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeManager {

    private Context context;

    public RechargeManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Shows a loading dialog and requests a trade number; on success it fills tradeNo and userId,
     * then opens the payment screen. Any exception while reading the result, such as an unexpected
     * result type, only shows a toast.
     */
    public void submitOrder(final RechargeOrder order) {
        String msg = this.context.getResources().getString(R.string.progess_text1);
        final LoadingDialog dialog = new LoadingDialog(this.context, true);
        dialog.setLoadingText(msg);
        dialog.showLoading();

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                if (dialog != null) {
                    dialog.hideLoading();
                }
                try {
                    JSONArray array = (JSONArray) result;
                    JSONObject obj = array.getJSONObject(0);
                    order.tradeNo = obj.getString("");
                    if (obj.has("uid")) {
                        // The uid is zero-padded to nine digits by formatUid.
                        order.userId = RechargeOrder.formatUid(obj.getString("uid"));
                    }

                    startPayActivity(order);

                } catch (Exception e) {
                    ToastUtil2.show(context, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (dialog != null) {
                    dialog.hideLoading();
                }
                showErr(context, error);
            }
        };
        requestOrderNo(order, callback);
    }

    private void startPayActivity(RechargeOrder order) {
        // Maps category 5 to type 3, 6 to 4 and 7 to 5; any other category falls back to 3.
        int orderType = 3;

        if (order.productCategoryId == 5) {
            orderType = 3;
        } else if (order.productCategoryId == 6) {
            orderType = 4;
        } else if (order.productCategoryId == 7) {
            orderType = 5;
        }

        Intent it = PayOSActivity.buildIntent(context, orderType, order.tradeNo, order.amountFen,
                order.decodedExtra);

        // When buildIntent returns null, no activity is started.
        if (null != it) {
            context.startActivity(it);
        }
    }

    /**
     * The dialog created here is passed on to queryPayResult and the task, which hide it when the
     * chain ends or fails.
     */
    public void pay(final RechargeOrder order) {

        order.orderNo = "";

        String msg = this.context.getResources().getString(R.string.progess_text1);
        final LoadingDialog dialog = new LoadingDialog(this.context, true);
        dialog.setLoadingText(msg);
        dialog.showLoading();
        final RechargeTask task = new RechargeTask(this.context) {
            @Override
            public void onFinished(Object obj) {
                // obj must be a String; the order is placed in RechargeHolder before the URL goes
                // to PayResultHandler.
                order.payUrl = PayRequester.buildPayUrl(context, (String) obj);
                if (dialog != null) {
                    dialog.hideLoading();
                }
                PayResultHandler h = new PayResultHandler();
                com.free.hot.os.android.net.recharge.RechargeHolder.setOrder(order);
                h.handle(context, order.payUrl);
            }
        };

        ResultCallback callback1 = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                try {
                    JSONArray array = (JSONArray) result;
                    JSONObject obj = array.getJSONObject(0);
                    order.tradeNo = obj.getString("");
                    if (obj.has("uid")) {
                        order.userId = RechargeOrder.formatUid(obj.getString("uid"));
                    }
                    signOrder(order);
                    // On success the dialog stays up; queryPayResult or the task hides it later.
                    queryPayResult(false, order, task, dialog);
                } catch (Exception e) {
                    if (dialog != null) {
                        dialog.hideLoading();
                    }
                    ToastUtil2.show(context, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (dialog != null) {
                    dialog.hideLoading();
                }
                showErr(context, error);
            }
        };

        // An order that already carries a trade number skips the order request.
        if (StringUtils.isEmpty(order.tradeNo)) {
            requestOrderNo(order, callback1);
        } else {
            signOrder(order);
            queryPayResult(false, order, task, dialog);
        }
    }

    /**
     * Builds a pipe-separated string from trade number, amount and category; tradeNo "T1", amount
     * 6.0 and category 3 without the flag give "T16.0|pcid=3|f=0|ak=android|abced=". pscid and
     * tpcid are added only when positive and only with hasTradeNo set.
     */
    private void signOrder(RechargeOrder order) {
        String amount = String.valueOf(order.amount);
        String source = "" + order.tradeNo + "" + amount
                + "|pcid=" + order.productCategoryId;
        if (order.hasTradeNo) {
            source = source + "|f=1|ak=android";
            if (order.pscId > 0) {
                source += "|pscid=" + order.pscId;
            }
            if (order.tpcId > 0) {
                source += "|tpcid=" + order.tpcId;
            }
            source += "|abced=";
        } else {
            source += "|f=0|ak=android|abced=";
        }
        TenpayConfig.appendPaySuccessParams(source);
    }

    private void requestOrderNo(RechargeOrder order, ResultCallback callback) {
        PayRequester requester = new PayRequester(this.context);
        requester.createOrder(order, callback, null);
    }

    public void startTask(RechargeOrder order, ResultListener listener) {
        AlipayPayer p = new com.free.hot.os.android.net.recharge.alipay.AlipayPayer(context, order,
                listener);
        p.pay();
    }

    /**
     * The holder is cleared first so no earlier order or listener stays in it; categories 1 and
     * 16, and any unlisted category, start nothing here.
     */
    public void process(RechargeOrder order, ResultListener listener) {
        com.free.hot.os.android.net.recharge.RechargeHolder.clear();

        // Category 2 goes straight to AlipayPayer with the listener, while category 3 stores order
        // and listener in RechargeHolder before paying.
        if (order.productCategoryId == 2) {
            startTask(order, listener);
        } else if (order.productCategoryId == 3) {
            com.free.hot.os.android.net.recharge.RechargeHolder
                    .setOrderAndChannel(order, listener);
            pay(order);
        } else if (order.productCategoryId == 1) {

        } else if (order.productCategoryId == 14) {
            handleCancel(order, listener);
        } else if (order.productCategoryId == 16) {
        }
    }

    public void handleCancel(RechargeOrder order, ResultListener listener) {

    }

    /**
     * Once the dispatch result arrives, query chooses queryPay over requestPay; the calls in pay
     * pass false.
     */
    private void queryPayResult(final boolean query, final RechargeOrder order,
            final RechargeTask task, final LoadingDialog dlg) {
        ResultCallback callbackQuery = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                // A null result ends the chain with only the dialog being hidden.
                if (result != null) {
                    String str = (String) result;
                    if (str != null) {
                        str = str.toUpperCase();
                    }
                    PayRequester requester = new PayRequester(context);
                    if (query) {
                        requester.queryPay(
                                order.tradeNo,
                                Long.toString(order.amountFen),
                                order.decodedExtra,
                                order.decodedExtra,
                                str, task, null);
                    } else {
                        requester.requestPay(order.tradeNo,
                                Long.toString(order.amountFen),
                                order.decodedExtra,
                                order.decodedExtra,
                                str, task, null);
                    }
                } else {
                    if (dlg != null) {
                        dlg.hideLoading();
                    }
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (dlg != null) {
                    dlg.hideLoading();
                }
                showErr(context, error);
            }
        };
        // decodedExtra is passed in two argument positions, both here and in the follow-up payment
        // request.
        PayDispatcher.dispatch(context, 102,
                order.tradeNo,
                Long.toString(order.amountFen),
                order.decodedExtra,
                order.decodedExtra,
                callbackQuery, null);
    }

}
