/*
 * Drives one Alipay payment for a RechargeOrder. pay either submits the order to the server to
 * obtain a pay string or reuses one already on the order. It then passes that string to
 * launchAlipay together with a PayHandler. PayHandler receives the result message. On status
 * "9000" it stores the trade number from the response, reports the payment channel through
 * payOrder and hands the order to the caller's listener. showResult then shows a toast for the
 * status code.
 */
package com.free.hot.os.android.net.recharge.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.RechargeOrder;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.StringUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlipayPayer {

    private Context context;
    private RechargeOrder order;
    private ResultListener callback;
    private PayHandler handler;

    public AlipayPayer(Context context, RechargeOrder order, ResultListener callback) {
        super();

        this.context = context;
        this.callback = callback;
        this.order = order;
        // The handler is created on the constructing thread, so result messages are handled on
        // that thread's Looper.
        handler = new PayHandler(this);
    }

    public void pay() {
        // orderNo is overwritten with a resource string before the order is submitted.
        order.orderNo = context.getString(R.string.recharge_channal);
        String msg = context.getResources().getString(R.string.progess_text1);
        final LoadingDialog dialog = new LoadingDialog(context, true);
        dialog.setMessage(msg);
        dialog.show();
        ResultCallback resultCB = new ResultCallback() {

            @Override
            public void onFinished(Object data) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Expects data to be a JSONArray whose first object has "succMsg". A different
                // type or a missing key falls into the catch, which shows the list-error toast and
                // does not launch Alipay.
                try {
                    JSONArray alipayData = (JSONArray) data;
                    JSONObject obj = alipayData.getJSONObject(0);
                    order.payUrl = obj.getString("succMsg");
                    if (obj.has("uid")) {
                        // "uid" is optional; when present it replaces the order's user id after
                        // formatting.
                        order.userId = RechargeOrder.formatUid(obj.getString("uid"));
                    }
                    launchAlipay(order.payUrl, handler);
                } catch (Exception e) {
                    ToastUtil2.show(context, context.getString(R.string.reacharge_list_error));
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showErr(context, error);
            }
        };

        // A payUrl already on the order is used as is, with no new server call.
        if (StringUtils.isEmpty(order.payUrl)) {
            submitOrder(order, resultCB);
        } else {
            launchAlipay(order.payUrl, handler);
        }
    }

    private void launchAlipay(String order, Handler handler) {
    }

    private void payOrder(RechargeOrder order) {
        // Ids of zero or less are sent as null rather than as "0".
        String payId = order.pscId > 0 ? Integer.toString(order.pscId) : null;
        String preId = order.tpcId > 0 ? Integer.toString(order.tpcId) : null;
        KJApplicationInfo.nbsApi.submitPayChannel(context, order.hasTradeNo, Integer.toString(order.productCategoryId), order.tradeNo,
                payId, preId, null, null);
    }

    public void submitOrder(RechargeOrder order, ResultCallback resultCB) {
        KJApplicationInfo.nbsApi.payWithAlipay(context, order, resultCB);
    }

    public static class PayHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the payer alive. Once the payer is
         * collected, messages are ignored.
         */
        WeakReference<AlipayPayer> owner;

        public PayHandler(AlipayPayer women) {
            super();
            owner = new WeakReference<AlipayPayer>(women);
        }

        @Override
        public void handleMessage(Message msg) {
            AlipayPayer owerRef = owner.get();
            if (owerRef == null) {
                return;
            }
            switch (msg.what) {
                // Message what 1 carries the result string in obj; every other what is ignored.
                case 1: {
                    try {
                        AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                        String resultInfo = alipayResult.getResult();
                        String resultStatus = alipayResult.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            JSONObject obj = new JSONObject(resultInfo);
                            JSONObject alipay_trade_app_pay_response = obj.getJSONObject("alipay_trade_app_pay_response");
                            owerRef.order.tradeNo = alipay_trade_app_pay_response.getString("out_trade_no");
                            owerRef.payOrder(owerRef.order);
                            if (owerRef.callback != null) {
                                owerRef.callback.onFinished(owerRef.order);
                            }
                        }
                        owerRef.showResult(resultStatus);
                    } catch (Exception e) {
                        ToastUtil2.show(owerRef.context, R.string.alipay_failed);
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    private void showResult(String resultStatus) {
        // "8000", "6002" and "6001" each map to their own resource message. "9000" shows nothing,
        // and any other status shows the generic failure message.
        switch (resultStatus) {
            case "9000":
                break;
            case "8000":
                ToastUtil2.show(context, R.string.alipay_confirm);
                break;
            case "6002":
                ToastUtil2.show(context, R.string.alipay_net_error);
                break;
            case "6001":
                ToastUtil2.show(context, R.string.alipay_cancel);
                break;
            default:
                ToastUtil2.show(context, R.string.alipay_failed);
                break;
        }
    }

}
