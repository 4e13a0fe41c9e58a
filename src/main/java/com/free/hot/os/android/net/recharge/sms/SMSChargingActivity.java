/*
 * Runs an SMS carrier-billing recharge screen. start2 passes in an amount, a book-coin count, a
 * goods name and a user id. The screen picks one of three payment paths by carrier code: 9, 10 or
 * 11. The phone number's code comes from CarrierPrefix, and the SIM's own code comes from
 * getCarrierType. Each server step runs in a callback that starts the next step. The steps share
 * phoneNumber, tradeNo, tradeTime and the cached order and response fields. Every path that
 * succeeds ends in onPaySuccess, which notifies RechargeHolder's channel and finishes the
 * activity. An SMS content observer types incoming verification codes into the code field.
 * countdownHandler updates the resend label and is also passed to the observer and to
 * SmsRechargeManager.
 */
package com.free.hot.os.android.net.recharge.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.RechargeHolder;
import com.free.hot.os.android.net.recharge.task.RechargeTask;
import com.free.hot.os.android.net.recharge.sms.gateway.CuccClient;
import com.free.hot.os.android.net.recharge.sms.json.SmsCodeResponse;
import com.free.hot.os.android.net.recharge.sms.order.SmsOrderClient;
import com.free.hot.os.android.net.recharge.sms.order.SmsSubmitResult;
import com.free.hot.os.android.net.recharge.sms.order.SmsVerifyInfo;
import com.free.hot.os.android.ui.activity.BaseActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.StringUtils;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值
 */

public class SMSChargingActivity extends BaseActivity {

    private static final String[] CARRIER_SMS_NAMES = {"移动短信", "联通短信", "电信短信"};

    private int money;//充值金额
    private int bookMoney;//可以获得书币

    /**
     * Number being charged. submitPhone or fetchMobileInfo sets it and resetPhoneInput clears it.
     * CarrierPrefix reads it to decide which carrier's code request and code submission to run.
     */
    private String phoneNumber;
    private String goodsName;
    private String userId;
    /**
     * Filled by queryTradeInfo and reset by requestOrder and requestUnicomOrder before each query.
     * If the query gives nothing, tradeNo stays empty and tradeTime stays 0, which formatDate
     * turns into the epoch in the device time zone.
     */
    private String tradeNo;
    private long tradeTime;

    // 目前支持 9 cmcc, 10 cucc, 11 ctcc
    private ChargeInfo currentOrder;

    // 输入手机号码布局
    private View mobileLayout;
    private View inputPhoneLayout;
    private TextView chargingMoneyText;
    private EditText phoneEdit;

    // 绑定手机号布局
    private View bandingLayout;
    private TextView bandingPhoneText;
    private TextView unbandingPhoneText;
    private Button confirmPhoneButton;

    // 验证码
    private View smsCodeLayout;
    private EditText codeEdit;
    private TextView resendText;
    private Button confirmCodeButton;

    // cmcc确认支付界面
    private View cmccLayout;
    private TextView cmccConfirmText;
    private Button cmccConfirmButton;

    private View ctccLayout;
    private TextView ctccExplainText;
    private Button ctccSendButton;

    private TextView explainText;

    // 对应充值api
    private SmsOrderClient mobileApi;
    /**
     * Both API clients are created lazily by whichever method first needs one, then reused for the
     * life of the activity.
     */
    private CuccClient cuccApi;

    /**
     * Seconds left before another code may be requested; above 0 means a timer thread is running.
     * The UI thread and that worker thread both read and write it.
     */
    private int countdown = 0;
    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread and
     * may touch views. Only what == 1 is handled, with obj holding the remaining seconds: 0
     * restores the request label and any other value shows a wait message with the count.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int c = (Integer) msg.obj;
                if (c == 0) {
                    resendText.setText("获取验证码");
                } else {
                    resendText.setText("稍等（" + c + "秒）");
                }
            }
        }
    };

    /**
     * Kept so finish() can unregister it from the content resolver.
     */
    private SmsCodeObserver smsObserver;

    private boolean paying = false;

    /**
     * Cached mobile order lookup from fetchMobileInfo. resetPhoneInput does not clear it, so
     * submitPhone can reuse it when the user re-enters a mobile number. It supplies
     * smsVerifyCodeUrl for requestSmsCode and buttonSubmitUrl for confirmRecharge.
     */
    private SmsVerifyInfo mobileQueryResult;
    /**
     * Result of the last code request; its submitUrl is where submitVerifyCode posts the typed
     * code, and submitVerifyCode does nothing while this is null.
     */
    private SmsSubmitResult sendCodeResult;
    /**
     * Order built by requestOrderId for the carrier-10 path; queryCuccStatus, submitCuccCode and
     * payCuccOrder all read its tid.
     */
    private ChargeInfo cuccOrder;
    /**
     * Parsed response from requestCtccOrder; sendSmsPayment reads the target number and body from
     * it.
     */
    private SmsCodeResponse unicomOrderResult;

    /**
     * Packs the values into extras under the keys that initData reads back, so a key renamed here
     * must be renamed there too.
     */
    public static void start2(Context context, int money, int bookMoney, String goodsName,
                              String userId) {
        // An empty goods name opens nothing, with no message to the caller.
        if (StringUtils.isEmpty(goodsName)) {
            return;
        }
        Intent intent = new Intent(context, SMSChargingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("money", money);
        bundle.putInt("bookmoney", bookMoney);
        bundle.putString("goodsname", goodsName);
        bundle.putString("user_id", userId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Reads the extras written by start2; a missing int key yields 0 and a missing string key
        // yields null.
        bookMoney = bundle.getInt("bookmoney");
        money = bundle.getInt("money");
        goodsName = bundle.getString("goodsname");
        userId = bundle.getString("user_id");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        // Builds the layout, then binds and wires the views. Only after that does it start the
        // phone or order flow, which needs those views, and register the SMS observer.
        setTitle(R.string.sms_title);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.page_sms_chargeing, null);
        setContentView(view);

        // bindViews has to run before setupViews and initPhone, because both use the view fields
        // it assigns.
        bindViews(view);
        setupViews(-1);

        // May already send a network request or submit a saved number before the user touches
        // anything.
        initPhone();

        initSmsObserver();
    }

    /**
     * Several views are looked up inside their own sub-layout instead of the root, so the ids only
     * need to be unique within that sub-layout.
     */
    private void bindViews(View view) {
        // 输入手机号
        mobileLayout = view.findViewById(R.id.mobilephone_layout);
        inputPhoneLayout = view.findViewById(R.id.input_phone_layout);
        chargingMoneyText = (TextView) view.findViewById(R.id.charging_money);
        phoneEdit = (EditText) inputPhoneLayout.findViewById(R.id.user_mobilephone);

        // 绑定手机号
        bandingLayout = view.findViewById(R.id.banding_phone_layout);
        bandingPhoneText = (TextView) bandingLayout.findViewById(R.id.banding_mobilephone);
        unbandingPhoneText = (TextView) bandingLayout.findViewById(R.id.unbanding_mobilephone);
        confirmPhoneButton = (Button) view.findViewById(R.id.cofirm_mobilephone);

        // 验证码
        smsCodeLayout = view.findViewById(R.id.sms_code_layout);
        codeEdit = (EditText) smsCodeLayout.findViewById(R.id.input_code_edit);
        resendText = (TextView) smsCodeLayout.findViewById(R.id.resend_sms);
        confirmCodeButton = (Button) smsCodeLayout.findViewById(R.id.cofirm_sms_code);

        // cmcc确认支付
        cmccLayout = view.findViewById(R.id.cmcc_cmwap_layout);
        cmccConfirmText = (TextView) cmccLayout.findViewById(R.id.cmcc_cmwap_recharge_confirm_txt);
        cmccConfirmButton = (Button) cmccLayout.findViewById(R.id.cmcc_cmwap_confirm_btn);

        ctccLayout = view.findViewById(R.id.ctcc_layout);
        ctccExplainText = (TextView) ctccLayout.findViewById(R.id.ctcc_sms_explain);
        ctccSendButton = (Button) ctccLayout.findViewById(R.id.cofirm_send_ctcc_sms);

        explainText = (TextView) view.findViewById(R.id.explain);
    }

    /**
     * Puts the screen into its start state, with the binding, code, cmcc and ctcc sections hidden,
     * and attaches every click handler once. The step argument is not read.
     */
    private void setupViews(int step) {
        bandingLayout.setVisibility(View.GONE);
        smsCodeLayout.setVisibility(View.GONE);
        ctccLayout.setVisibility(View.GONE);
        chargingMoneyText.setText("短信支付：" + money + "元");
        confirmPhoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Submits only while the input section is visible, so clicks after a number is
                // bound are ignored.
                if (inputPhoneLayout.isShown()) {
                    submitPhone();
                }

            }
        });
        String s = getString(R.string.sms_banding_change);
        unbandingPhoneText.setText(Html.fromHtml(s));
        unbandingPhoneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resetPhoneInput();
            }
        });

        resendText.setText("获取验证码");
        // Tapping resend both restarts the 60-second timer and requests a new code, but
        // startCountdown returns early while a countdown is still running.
        resendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startCountdown();
            }
        });
        confirmCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks only that the field is not empty; the carrier API decides whether the
                // code is correct.
                String text = codeEdit.getText().toString();
                if (StringUtils.isEmpty(text)) {

                    ToastUtil2.show(SMSChargingActivity.this, R.string.sms_code_dont_null);
                    return;
                }
                // Routes by the entered number's carrier: 9 goes to the mobile verify-code
                // submission and 10 to the carrier-10 submission. Any other value, including 11,
                // does nothing because that path pays by SMS.
                int carrierType = CarrierPrefix.getCarrierType(phoneNumber);
                if (carrierType == 9) {
                    submitVerifyCode(text);
                } else if (carrierType == 10) {
                    submitCuccCode(text);
                }
            }
        });

        cmccLayout.setVisibility(View.GONE);
        // For example, money 6 and bookMoney 600 produce 您确定使用短信6元，充值600书币？ in the cmcc confirm
        // text.
        String msgStr = "您确定使用短信" + Integer.toString(money) + "元，充值" + Integer.toString(bookMoney)
                + "书币？";
        cmccConfirmText.setText(msgStr);
        cmccConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                confirmRecharge();
            }
        });

        ctccSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendSmsPayment();
            }
        });

        String exp = getString(R.string.sms_recharge_exp);
        explainText.setText(Html.fromHtml(exp));
    }

    private void initPhone() {
        // A direct order on the mobile network skips prefilling the saved number; otherwise the
        // saved number is filled in and submitted.
        if (!tryDirectRecharge()) {
            fillPhoneNumber();
        }
    }

    private void initSmsObserver() {
        // The observer gets the SIM's carrier code and the main-thread handler; its callback
        // writes any extracted code straight into the code field.
        int type = getCarrierType(this);
        smsObserver = new SmsCodeObserver(countdownHandler, this, type);

        SmsCodeObserver.SmsCodeCallback callback = new SmsCodeObserver.SmsCodeCallback() {
            @Override
            public void onCodeReceived(String code) {
                codeEdit.setText(code);
            }
        };
        smsObserver.setCallback(callback);

        // Passing true for notifyForDescendants also reports changes under sub-paths such as
        // individual inbox rows, not just the root URI.
        Uri uri = Uri.parse("content://sms/");  //observe all message database of sms change
        getContentResolver().registerContentObserver(
                uri, true, smsObserver);

    }

    @Override
    public void finish() {
        if (smsObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(smsObserver);
                smsObserver = null;
            } catch (Exception | Error e) {
            }
        }

        super.finish();
    }

    private void fillPhoneNumber() {
        // 给历史手机号码
        BookDataManager.refresh();
        // refresh() is called before each read or write of the saved phone throughout this
        // activity.
        String phone = BookDataManager.getPhone(this);
        // A saved value of 11 or more characters is prefilled and submitted. submitPhone then
        // accepts exactly 11, so a longer saved value ends in the length toast.
        if (!StringUtils.isEmpty(phone) && phone.length() >= 11) {
            phoneEdit.setText(phone);
            submitPhone();
        }
    }

    // 判断是否直接请求
    private boolean tryDirectRecharge() {
        // Decides whether to skip phone entry. Only a SIM with carrier code 9 that is not on Wi-Fi
        // orders straight away, and true tells initPhone not to prefill.
        boolean direct = false;
        int type = getCarrierType(this);
        // Any other SIM carrier, or a Wi-Fi connection, falls back to the phone-entry flow.
        if (type != 9 || NetworkChecker.isWifiConnected(this)) {
            return direct;
        }

        // 移动网络非wifi时不显示输入手机号
        mobileLayout.setVisibility(View.GONE);

        // 请求订单
        requestOrder();
        direct = true;
        return direct;
    }

    /**
     * Starts a 60-second resend timer on a background thread and then requests a code from the
     * carrier of phoneNumber. A second call within the 60 seconds returns at once, so neither the
     * timer nor the request repeats.
     */
    private void startCountdown() {
        if (countdown > 0) {
            return;
        }

        // Shows the code section before the timer starts, so the user sees the countdown next to
        // the field.
        smsCodeLayout.setVisibility(View.VISIBLE);
        countdown = 60;
        // The thread posts 60 first, then 59 down to 0 once a second, 61 messages in all. It never
        // touches views itself; the handler turns each count into label text on the main thread.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                message.obj = countdown;
                countdownHandler.sendMessage(message);
                while (countdown > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Decrements the shared field, so when it reaches 0 the loop ends and the next
                    // startCountdown call is allowed through.
                    countdown--;

                    Message m = new Message();
                    m.what = 1;
                    m.obj = countdown;
                    countdownHandler.sendMessage(m);
                }
            }
        }.start();

        // 请求短信
        int carrierType = CarrierPrefix.getCarrierType(phoneNumber);
        // Runs on the calling thread right after the timer starts: 9 requests a mobile SMS code
        // and 10 begins the carrier-10 order. Other codes only show the timer.
        if (carrierType == 9) {
            requestSmsCode();
        } else if (carrierType == 10) {
            requestUnicomOrder();
        }
    }

    /**
     * Checks the typed number, saves it, makes it the current number and branches by its carrier.
     * Codes 9 and 11 lock the input into the bound view before ordering, while code 10 leaves that
     * to queryTelecomStatus after the order comes back.
     */
    private void submitPhone() {
        String text = phoneEdit.getText().toString();
        final String phone = text;
        // Needs exactly 11 characters; for example a 10-digit entry shows the length toast and
        // nothing is saved.
        if (StringUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil2.show(this, R.string.sms_phone_isnot_11);
            return;
        }

        int type = CarrierPrefix.getCarrierType(phone);
        // A negative carrier code from CarrierPrefix means the number belongs to no supported
        // carrier.
        if (type < 0) {
            ToastUtil2.show(this, R.string.sms_phone_error);
            return;
        }

        // 保存电话号码
        BookDataManager.refresh();
        // Saved before any order request, so a number is remembered even if the order then fails.
        BookDataManager.savePhone(this, phone);

        // 当前电话
        phoneNumber = phone;

        switch (type) {

            case 9:
                // cmcc
                bandingLayout.setVisibility(View.VISIBLE);
                inputPhoneLayout.setVisibility(View.GONE);
                bandingPhoneText.setText("支付号码：" + phone);
                confirmPhoneButton.setVisibility(View.GONE);

                // 检查手机号
                if (mobileQueryResult == null || StringUtils.isEmpty(mobileQueryResult.smsVerifyCodeUrl)
                        || !"0".equals(mobileQueryResult.verifType)
                        || !mobileQueryResult.resultCode.equals("200")) {
                    // Places a new order when nothing usable is cached: no earlier lookup, no code
                    // URL, a verifType other than 0 or a resultCode other than 200.
                    requestOrder();
                } else {
                    // A usable cached lookup goes straight to the timer and code request without
                    // ordering again.
                    startCountdown();
                }

                break;

            case 10:
                // The carrier-10 path fetches an order first, and its payType then decides whether
                // a code step follows.
                queryTelecomStatus();
                break;

            case 11:
                bandingLayout.setVisibility(View.VISIBLE);
                inputPhoneLayout.setVisibility(View.GONE);
                bandingPhoneText.setText("支付号码：" + phone);
                confirmPhoneButton.setVisibility(View.GONE);

                // The carrier-11 path binds the number and orders at once; payment then goes by
                // SMS instead of a typed code.
                requestCtccOrder();
                break;
        }

    }

    /**
     * Returns to the phone-entry state and hides every later-step section. Cached order and
     * response fields are left as they are.
     */
    private void resetPhoneInput() {
        phoneNumber = null;
        bandingPhoneText.setText("");
        bandingLayout.setVisibility(View.GONE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        confirmPhoneButton.setVisibility(View.VISIBLE);

        smsCodeLayout.setVisibility(View.GONE);
        ctccLayout.setVisibility(View.GONE);
        ctccExplainText.setText("");
        cmccLayout.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------ Cmcc
    private void requestOrder() {
        // Clears the trade fields so values from an earlier query cannot leak into this order.
        tradeTime = 0;
        tradeNo = "";

        if (mobileApi == null) {
            mobileApi = new SmsOrderClient();
        }

        // The same dialog is passed down the chain, and whichever callback ends the flow dismisses
        // it.
        final LoadingDialog loading = new LoadingDialog(SMSChargingActivity.this, true);
        loading.show();

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                // An Integer result means the order finished immediately. Only 200 counts as paid;
                // any other integer just closes the dialog.
                if (result != null && result instanceof Integer) {
                    int code = (Integer) result;

                    if (loading != null) {
                        loading.dismiss();
                    }

                    if (code == 200) {
                        onPaySuccess();
                    }

                } else if (result != null && result instanceof ChargeInfo) {
                    // Stored so the success handlers can read its tid after confirmation or code
                    // submission.
                    ChargeInfo info = (ChargeInfo) result;
                    currentOrder = info;

                    int type = getCarrierType(SMSChargingActivity.this);
                    // 请求移动
                    if (info.payType == 2) {
                        // payType 2 continues to the trade and mobile order lookups, keeping the
                        // dialog open.
                        queryMobileOrder(info, loading);

                    } else {
                        // payType 1 while the SIM's code is not 9 asks for a number of the SIM's
                        // own carrier and returns to phone entry. Any other payType ends with a
                        // generic order-error toast.
                        if (info.payType == 1 && type != 9) {
                            if (loading != null) {
                                loading.dismiss();
                            }

                            if (type == 10) {
                                ToastUtil2.show(SMSChargingActivity.this,
                                        "请输入当前联通手机号");
                            } else if (type == 11) {
                                ToastUtil2.show(SMSChargingActivity.this,
                                        "请输入当前电信手机号");
                            }

                            resetPhoneInput();
                            return;
                        }

                        if (loading != null) {
                            loading.dismiss();
                        }

                        ToastUtil2.show(SMSChargingActivity.this, "订单出错");

                    }

                } else {
                    if (loading != null) {
                        loading.dismiss();
                    }

                    ToastUtil2.show(SMSChargingActivity.this, "出错");
                }
            }
        };

        SmsRechargeManager manager = new SmsRechargeManager(this);
        // Sends the order with the coin count and amount; the callback above handles every
        // outcome.
        manager.rechargeCmcc(bookMoney, money, callback, loading);
    }

    /**
     * Builds a signed key from the order's tid and consume code and looks up the trade number and
     * time with it. It then moves on to fetchMobileInfo whether or not that lookup filled
     * anything.
     */
    private void queryMobileOrder(final ChargeInfo info, final LoadingDialog loading) {
        if (mobileApi == null) {
            mobileApi = new SmsOrderClient();
        }

        ResultListener listener = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                String time = formatDate(tradeTime);
                fetchMobileInfo(info, loading, tradeNo, time);
            }
        };

        // The signature acts as the merchantId argument to queryTradeInfo.
        String sign = mobileApi.buildSign(info.tid, info.consumeCode);
        String type = "cmcc";

        // 特殊处理
        if (!StringUtils.isEmpty(info.tid) && info.tid.startsWith("kaijua")) {
            // Orders whose tid starts with kaijua are looked up with the cmcc2 source rather than
            // cmcc.
            type = "cmcc2";
        }

        queryTradeInfo(sign, type, listener, loading);
    }

    // 查询移动订单号
    private void fetchMobileInfo(final ChargeInfo info, final LoadingDialog loading, String merchantId,
                                 String date) {
        // Places the mobile order with the trade number as merchantId and the formatted trade
        // time. The returned verifType chooses the next step: 0 needs a typed code and 1 shows the
        // confirm section.
        if (mobileApi == null) {
            mobileApi = new SmsOrderClient();
        }

        final ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                // Set only on the code branch, where a number has just been bound and the timer
                // may start.
                boolean needDelay = false;
                if (loading != null) {
                    loading.dismiss();
                }
                if (result != null) {
                    mobileQueryResult = (SmsVerifyInfo) result;

                    // Trimmed and written back so later checks, including the cache check in
                    // submitPhone, compare a clean value.
                    String type = mobileQueryResult.verifType;
                    if (!StringUtils.isEmpty(type)) {
                        // 去掉空格
                        type = type.trim();
                        mobileQueryResult.verifType = type;
                    }

                    if ("0".equalsIgnoreCase(type)) {
                        // 需要验证码
                        mobileLayout.setVisibility(View.VISIBLE);

                        // The code branch needs a number. An 11-character entry in the field is
                        // used first, then a saved number of at least 11 characters; with neither,
                        // the screen goes back to phone entry and the method returns.
                        String phone = phoneEdit.getText().toString();
                        // 不是手机号
                        if (StringUtils.isEmpty(phone) || phone.length() != 11) {
                            // 用库中
                            BookDataManager.refresh();
                            String phone2 = BookDataManager.getPhone(SMSChargingActivity.this);
                            if (StringUtils.isEmpty(phone2) || phone2.length() < 11) {
                                resetPhoneInput();
                                return;
                            } else {
                                phoneEdit.setText(phone2);

                                bandingLayout.setVisibility(View.VISIBLE);
                                inputPhoneLayout.setVisibility(View.GONE);
                                bandingPhoneText.setText("支付号码：" + phone2);
                                confirmPhoneButton.setVisibility(View.GONE);

                                phoneNumber = phone2;
                            }

                        } else {
                            phoneNumber = phone;
                            bandingLayout.setVisibility(View.VISIBLE);
                            inputPhoneLayout.setVisibility(View.GONE);
                            bandingPhoneText.setText("支付号码：" + phone);
                            confirmPhoneButton.setVisibility(View.GONE);
                        }

                        needDelay = true;

                    } else if ("1".equalsIgnoreCase(type)) {
                        // 需要确认后支付
                        cmccLayout.setVisibility(View.VISIBLE);

                    }

                    // Only a 200 result on the code branch starts the countdown, which also
                    // requests the code; any non-200 result shows a toast with the code whatever
                    // the verifType.
                    if (mobileQueryResult.resultCode.equals("200")) {
                        if ("0".equalsIgnoreCase(type)) {
                            if (needDelay) {
                                startCountdown();
                            }
                        }
                    } else {
                        ToastUtil2.show(SMSChargingActivity.this, "获取移动信息失败="
                                + mobileQueryResult.resultCode);
                    }
                }
            }

        };

        // No dialog is passed here because this callback already dismissed the one from
        // requestOrder.
        mobileApi.placeOrder(this, info.tid, info.consumeCode, date, merchantId, callback, null);
    }

    // 请求验证码
    private void requestSmsCode() {
        // Asks the mobile API to send a code to phoneNumber through the URL from the cached order
        // lookup. It returns silently until both a number and that lookup exist.
        if (mobileApi == null) {
            mobileApi = new SmsOrderClient();
        }

        if (StringUtils.isEmpty(phoneNumber) || mobileQueryResult == null) {

            return;

        } else {
            final LoadingDialog loading = new LoadingDialog(SMSChargingActivity.this, true);

            ResultCallback callback = new ResultCallback() {

                @Override
                public void onFinished(Object result) {
                    if (result != null) {
                        // Cached even when the result code is not 200, so submitVerifyCode may
                        // still run against it.
                        sendCodeResult = (SmsSubmitResult) result;
                        if (sendCodeResult.resultCode.equals("200")) {
                            ToastUtil2.show(SMSChargingActivity.this, "请留意查收短信验证码");
                        } else {
                            ToastUtil2.show(SMSChargingActivity.this, "获取短信验证码失败="
                                    + sendCodeResult.resultCode);
                        }
                    }
                }
            };

            mobileApi.requestVerifyCode(SMSChargingActivity.this,
                    mobileQueryResult.smsVerifyCodeUrl, phoneNumber, callback, loading);
        }
    }

    /**
     * Pays a mobile order that needs confirmation but no code, by submitting to the order's button
     * URL with no code. On success it calls startSmsRecharge with the order's tid before declaring
     * success.
     */
    private void confirmRecharge() {
        if (mobileQueryResult == null) {
            return;
        }

        if (mobileApi == null) {
            mobileApi = new SmsOrderClient();
        }

        final LoadingDialog loading = new LoadingDialog(SMSChargingActivity.this, true);
        loading.show();

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    // The result is compared as the string 200; any other non-null result counts
                    // as failure and is shown.
                    if ("200".equals(result)) {
                        // 充值成功
                        String tid = currentOrder.tid;
                        // A tid starting with kaijua loses those six characters before it is sent,
                        // for example kaijua1234 becomes 1234.
                        if (!StringUtils.isEmail(tid) && tid.startsWith("kaijua")) {
                            tid = tid.substring(6);
                        }

                        ResultCallback callback = new ResultCallback() {

                            @Override
                            public void onFinished(Object result) {
                                if (loading != null) {
                                    loading.dismiss();
                                }

                                onPaySuccess();
                                ToastUtil2.show(SMSChargingActivity.this, "充值成功");
                            }

                        };

                        SmsRechargeManager manager = new SmsRechargeManager(SMSChargingActivity.this);

                        // The loading dialog stays open until startSmsRecharge calls back, and
                        // that callback dismisses it and reports success.
                        manager.startSmsRecharge(SMSChargingActivity.this, loading,
                                new String[]{tid}, countdownHandler, callback);
                    } else {

                        if (loading != null) {
                            loading.dismiss();
                        }

                        String text = result.toString();
                        // Trimmed before comparing, so 25939 with spaces around it still shows the
                        // low-balance message instead of the raw code.
                        if ("25939".equals(text.trim())) {
                            ToastUtil2.show(SMSChargingActivity.this,
                                    "充值失败，手机话费余额不足！");

                        } else {
                            ToastUtil2.show(SMSChargingActivity.this, "短信充值失败=" + text);
                        }

                    }
                }
            }

        };

        mobileApi.submitVerifyCode(SMSChargingActivity.this, mobileQueryResult.buttonSubmitUrl,
                null, callback, null);
    }

    /**
     * Submits the typed code to the submit URL from the last code request and handles the result
     * like confirmRecharge. It does nothing until a code has been requested.
     */
    private void submitVerifyCode(String code) {
        if (sendCodeResult == null) {
            return;
        }

        if (mobileApi == null) {
            mobileApi = new SmsOrderClient();
        }

        final LoadingDialog loading = new LoadingDialog(SMSChargingActivity.this, true);
        loading.show();

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                if (result != null) {
                    if ("200".equals(result)) {
                        // 充值成功
                        String tid = currentOrder.tid;
                        if (!StringUtils.isEmail(tid) && tid.startsWith("kaijua")) {
                            tid = tid.substring(6);
                        }

                        ResultCallback callback = new ResultCallback() {

                            @Override
                            public void onFinished(Object result) {
                                if (loading != null) {
                                    loading.dismiss();
                                }

                                onPaySuccess();
                                ToastUtil2.show(SMSChargingActivity.this, "充值成功");
                            }

                        };

                        SmsRechargeManager manager = new SmsRechargeManager(SMSChargingActivity.this);

                        manager.startSmsRecharge(SMSChargingActivity.this, loading,
                                new String[]{tid}, countdownHandler, callback);

                    } else {

                        if (loading != null) {
                            loading.dismiss();
                        }

                        String text = result.toString();
                        if ("25939".equals(text.trim())) {
                            ToastUtil2.show(SMSChargingActivity.this,
                                    "充值失败，手机话费余额不足！");

                        } else {
                            ToastUtil2.show(SMSChargingActivity.this, "短信充值失败=" + text);
                        }

                    }
                }
            }

        };

        // The outer callback opens no dialog of its own; this one is dismissed by the success or
        // failure branch.
        mobileApi.submitVerifyCode(SMSChargingActivity.this, sendCodeResult.submitUrl, code,
                callback, null);
    }

    // ------------------------------------------------------------------ Cucc
    private void queryTelecomStatus() {
        // Fetches the carrier-10 order and acts on its payType together with the SIM's carrier
        // code. With payType 2 on a code-10 SIM the order completes without a code. With payType 1
        // the number is bound and the code flow starts. With payType 2 or 3 on another SIM the
        // screen returns to phone entry.
        final LoadingDialog loading = new LoadingDialog(this, true);
        loading.show();
        ResultListener listener = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                // Cached here because the later code request and submission both read
                // cuccOrder.tid.
                cuccOrder = (ChargeInfo) result;
                int type = getCarrierType(SMSChargingActivity.this);
                if (cuccOrder.payType == 2 && type == 10) {
                    // 充值成功
                    ResultCallback rechargeListener = new ResultCallback() {

                        @Override
                        public void onFinished(Object result) {
                            if (loading != null) {
                                loading.dismiss();
                            }
                            onPaySuccess();
                        }
                    };
                    SmsRechargeManager manager = new SmsRechargeManager(SMSChargingActivity.this);
                    // Records the finished order with the coin count and amount, then closes and
                    // reports success.
                    manager.onRechargeComplete(bookMoney, money, cuccOrder, rechargeListener, loading);

                } else if (cuccOrder.payType == 1) {
                    // 发送短信
                    bandingLayout.setVisibility(View.VISIBLE);
                    inputPhoneLayout.setVisibility(View.GONE);
                    bandingPhoneText.setText("支付号码：" + phoneNumber);
                    confirmPhoneButton.setVisibility(View.GONE);

                    smsCodeLayout.setVisibility(View.VISIBLE);
                    if (loading != null) {
                        loading.dismiss();
                    }

                    // The entered number's carrier is 10, so this leads on to requestUnicomOrder,
                    // which sends the SMS code.
                    startCountdown();

                } else if (cuccOrder.payType == 2 || cuccOrder.payType == 3) {
                    // 非联通
                    if (type != 10) {
                        // Asks for a number that matches the SIM's carrier and clears the bound
                        // number.
                        if (loading != null) {
                            loading.dismiss();
                        }

                        if (type == 9) {
                            ToastUtil2.show(SMSChargingActivity.this, "请输入当前移动手机号");
                        } else if (type == 11) {
                            ToastUtil2.show(SMSChargingActivity.this, "请输入当前电信手机号");
                        }

                        resetPhoneInput();
                        return;
                    }
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                showErr(SMSChargingActivity.this, error);
            }
        };

        // requestOrderId calls the listener only after it has parsed an order successfully.
        requestOrderId(listener, loading);
    }

    /**
     * Submits a trade of type 10 and builds a ChargeInfo from the first JSON object returned: tid
     * is required, uid and cucid (stored as payType) are optional. pmcd is split on the pipe
     * character into codes.
     */
    private void requestOrderId(final ResultListener listener, final LoadingDialog loading) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                try {
                    ChargeInfo cucc = new ChargeInfo();

                    // A result that is not a non-empty JSONArray, or an object without tid, throws
                    // and ends in the catch below.
                    JSONArray array = (JSONArray) result;
                    JSONObject obj0 = array.getJSONObject(0);
                    cucc.tid = obj0.getString("tid");
                    if (obj0.has("uid")) {
                        cucc.uid = obj0.getString("uid");
                    }

                    if (obj0.has("cucid")) {
                        // payType keeps its default when cucid is missing, so none of the pmcd
                        // branches below may apply.
                        cucc.payType = obj0.getInt("cucid");
                    }

                    if (obj0.has("pmcd")) {
                        if (cucc.payType == 1) {
                            String code = obj0.getString("pmcd");
                            // For example pmcd A|B|C gives consumeCode A, extraCode B and
                            // productId C. With fewer parts than a branch reads, the array index
                            // throws and the catch shows the order-failed toast.
                            String codes[] = code.split("\\|");
                            cucc.consumeCode = codes[0];
                            cucc.extraCode = codes[1];
                            cucc.productId = codes[2];

                        } else if (cucc.payType == 2) {
                            String code = obj0.getString("pmcd");
                            String codes[] = code.split("\\|");
                            cucc.consumeCode = codes[0];
                            cucc.extraCode = codes[1];

                        } else if (cucc.payType == 3) {
                            String code = obj0.getString("pmcd");
                            String codes[] = code.split("\\|");
                            cucc.consumeCode = codes[0];
                            cucc.extraCode = codes[1];
                            cucc.productId = codes[2];
                        }
                    }

                    // Called only after a full parse; the catch closes the dialog instead.
                    if (listener != null) {
                        listener.onFinished(cucc);
                    }

                } catch (Exception e) {
                    ToastUtil2.show(SMSChargingActivity.this, "生成订单异常");
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                showErr(SMSChargingActivity.this, error);
            }
        };

        // bookMoney goes as the service id and money as the service title, both as decimal
        // strings.
        String serviceId = Long.toString(bookMoney);
        String serviceTitle = Integer.toString(money);
        KJApplicationInfo.nbsApi.submitTrade(this, 10, serviceId, serviceTitle, callback, null);
    }

    /**
     * Looks up the trade number and time under the carrier-10 client's service code, then has
     * queryCuccStatus send the SMS code.
     */
    private void requestUnicomOrder() {
        tradeTime = 0;
        tradeNo = "";

        if (cuccApi == null) {
            cuccApi = new CuccClient();
        }
        final LoadingDialog loading = new LoadingDialog(SMSChargingActivity.this, true);
        loading.show();

        ResultListener listener = new ResultCallback() {

            @Override
            public void onFinished(Object result) {

                // Runs even when the trade lookup parsed nothing, so the SMS request may carry
                // tradeTime 0.
                queryCuccStatus(loading);
            }
        };
        String merchantId = cuccApi.getServiceCode();
        queryTradeInfo(merchantId, "cucc", listener, loading);
    }

    /**
     * Asks the carrier-10 API to send a code to phoneNumber for the current order. It returns at
     * once without an order, leaving the caller's dialog showing.
     */
    private void queryCuccStatus(final LoadingDialog loading) {
        if (cuccOrder == null) {
            return;
        }

        if (cuccApi == null) {
            cuccApi = new CuccClient();
        }

        // Formats the trade time set by queryTradeInfo, for example as yyyyMMddHHmmss.
        String time = formatDate(tradeTime);
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastUtil2.show(SMSChargingActivity.this, "错误信息:" + error.errMsg);
                super.onFailed(error);
            }
        };

        // The outcome is only used to close the dialog or show the error; the code itself arrives
        // by SMS.
        cuccApi.sendSms(SMSChargingActivity.this, phoneNumber, money, cuccOrder.tid, time, callback);

    }

    // 发短信校验
    private void submitCuccCode(String code) {
        // Refuses without an order or with an empty tid, since the submission is keyed by
        // cuccOrder.tid.
        if (cuccOrder == null) {
            return;
        } else if (StringUtils.isEmpty(cuccOrder.tid)) {
            return;
        }

        final LoadingDialog loading = new LoadingDialog(SMSChargingActivity.this, true);
        loading.show();

        payCuccOrder(loading, code);
    }

    /**
     * Sends the typed code with the number, amount, tid and trade time. When the API accepts it,
     * startSmsRecharge is called with that tid before success is reported.
     */
    private void payCuccOrder(final LoadingDialog loading, String code) {
        if (cuccApi == null) {
            cuccApi = new CuccClient();
        }

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                ResultCallback callback = new ResultCallback() {

                    @Override
                    public void onFinished(Object result) {
                        if (loading != null) {
                            loading.dismiss();
                        }

                        onPaySuccess();
                        ToastUtil2.show(SMSChargingActivity.this, "充值成功");
                    }

                };

                SmsRechargeManager manager = new SmsRechargeManager(SMSChargingActivity.this);

                // Reads cuccOrder at callback time, so it uses whatever order is current when the
                // response arrives.
                manager.startSmsRecharge(SMSChargingActivity.this, loading,
                        new String[]{cuccOrder.tid}, countdownHandler, callback);
            }

            @Override
            public void onFailed(NBSError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastUtil2.show(SMSChargingActivity.this, "错误信息:" + error.errMsg);
                super.onFailed(error);
            }
        };

        String time = formatDate(tradeTime);
        cuccApi.sendSmsExtended(SMSChargingActivity.this, code, phoneNumber, money, cuccOrder.tid,
                time, callback);
    }

    // ------------------------------------------------------------------ Ctcc
    private void requestCtccOrder() {
        // Submits a trade of type 11 and parses the returned string. A resultCode of 0 turns into
        // a pay-by-SMS order; any other outcome shows a message and returns to phone entry.
        RechargeTask callback = new RechargeTask(this) {

            @Override
            public void onFinished(Object result) {
                if (result != null && result instanceof String) {
                    String text = (String) result;
                    unicomOrderResult = SmsCodeResponse.parse(text);
                    if (unicomOrderResult != null && "0".equals(unicomOrderResult.resultCode)) {
                        ChargeInfo info = new ChargeInfo();
                        info.smsNumber = unicomOrderResult.smsNumber;
                        // The #1 suffix is added only to the ChargeInfo body used by payBySms and
                        // showSmsInstruction; unicomOrderResult keeps the body as received.
                        info.smsContent = unicomOrderResult.smsContent + "#1";
                        info.tid = unicomOrderResult.orderId;
                        // 电信卡直接发短信，否则提示手动发送
                        if (getCarrierType(SMSChargingActivity.this) == 11) {
                            // A SIM whose own code is 11 sends the SMS from the app; other SIMs
                            // get instructions and the ctcc send button.
                            SMSChargingActivity.this.payBySms(info);
                        } else {
                            SMSChargingActivity.this.showSmsInstruction(info);
                        }
                    } else if (unicomOrderResult != null) {
                        // Shows the server's own message when it answered with a non-zero code.
                        ToastUtil2.show(SMSChargingActivity.this, unicomOrderResult.resultMsg);
                        SMSChargingActivity.this.resetPhoneInput();
                    } else {
                        ToastUtil2.show(SMSChargingActivity.this, "获取订单失败");
                        SMSChargingActivity.this.resetPhoneInput();
                    }
                } else {
                    ToastUtil2.show(SMSChargingActivity.this, "获取订单失败");
                    SMSChargingActivity.this.resetPhoneInput();
                }
            }
        };

        LoadingDialog loading = new LoadingDialog(this, true);
        String serviceId = Long.toString(bookMoney);
        String serviceTitle = Integer.toString(money);
        // Unlike the carrier-10 trade, this one receives the loading dialog directly.
        KJApplicationInfo.nbsApi.submitTrade(this, 11, serviceId, serviceTitle, callback, loading);
    }

    /**
     * Opens the system SMS composer addressed to the order's number with the body pre-filled; the
     * user still has to send it.
     */
    private void sendSmsPayment() {
        if (unicomOrderResult != null) {
            Uri uri = Uri.parse("smsto:" + unicomOrderResult.smsNumber);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("sms_body", unicomOrderResult.smsContent);
            startActivity(intent);
        } else {
            ToastUtil2.show(this, "获取订单失败");
            resetPhoneInput();
        }
    }

    /**
     * Sends the payment SMS through SmsSender. A status of 1 then calls startSmsRecharge with the
     * order's tid; any other status or a failure shows a payment-failed toast.
     */
    private void payBySms(final ChargeInfo info) {

        final LoadingDialog loading = new LoadingDialog(this, true);
        loading.show();

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onFinished(Object result) {
                // The result is unboxed as an Integer, so SmsSender has to report an Integer
                // status here.
                int status = (Integer) result;
                if (status == 1) {

                    ResultCallback callback = new ResultCallback() {

                        @Override
                        public void onFinished(Object result) {
                            if (loading != null) {
                                loading.dismiss();
                            }

                            onPaySuccess();
                            ToastUtil2.show(SMSChargingActivity.this, "充值成功");
                        }

                    };

                    SmsRechargeManager manager = new SmsRechargeManager(SMSChargingActivity.this);

                    manager.startSmsRecharge(SMSChargingActivity.this, loading,
                            new String[]{info.tid}, countdownHandler, callback);

                } else {
                    if (loading != null) {
                        loading.dismiss();
                    }

                    // 支付失败
                    ToastUtil2.show(SMSChargingActivity.this, "支付失败");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (loading != null) {
                    loading.dismiss();
                }
                // 支付失败
                ToastUtil2.show(SMSChargingActivity.this, "支付失败");
            }
        };

        // The last argument is passed to SmsSender as it stands.
        com.free.hot.os.android.net.recharge.sms.SmsSender sender = new com.free.hot.os.android.net.recharge.sms.SmsSender(this);
        sender.sendSms(info.smsNumber, info.smsContent, callback, 1);
    }

    /**
     * Shows the text to send and the number to send it to, both highlighted in one HTML-rendered
     * line.
     */
    private void showSmsInstruction(ChargeInfo info) {
        ctccLayout.setVisibility(View.VISIBLE);

        StringBuffer text = new StringBuffer();
        text.append("请用上述手机编辑短信：<font color=#33b5e5>").append(info.smsContent)
                .append("</font> 发送至：<font color=#33b5e5>").append(info.smsNumber)
                .append("</font> 进行短信支付");

        String exp = text.toString();
        ctccExplainText.setText(Html.fromHtml(exp));
    }

    // -----------------------------------------------------------------
    private void onPaySuccess() {
        // Common end of every successful path: a toast, a delayed notice to the recharge channel,
        // then finish().
        ToastUtil2.show(this, "支付成功");

        // 回调关闭
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on the main-thread handler, so it runs about 500 ms later, after finish()
                // has been requested. A null channel is skipped.
                ResultListener listener = RechargeHolder.getChannel();
                if (listener != null) {
                    listener.onFinished(null);
                }
            }
        }, 500);

        finish();
    }

    /**
     * Formats epoch milliseconds as yyyyMMddHHmmss in the default time zone.
     */
    private String formatDate(long millSeconds) {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // Format.format(Object) accepts the boxed long and treats it as milliseconds since the
        // epoch.
        String text = format.format(millSeconds);
        return text;
    }

    // 查询交易号和交易时间
    private void queryTradeInfo(String merchantId, String orderFrom, ResultListener listener,
                                final LoadingDialog loading) {
        // Looks up the trade number and time with the given key and source, writing them into the
        // shared fields. It then calls the listener with null whenever a result arrives, even one
        // that fails to parse.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {

                try {
                    JSONArray array = (JSONArray) result;
                    if (array != null && array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        // tcttr is required: without it the getString call throws, and the empty
                        // catch leaves tradeNo and tradeTime as they were.
                        tradeNo = obj.getString("tcttr");
                        if (obj.has("dtm")) {
                            String time = obj.getString("dtm");
                            // dtm is optional; without it tradeTime keeps its earlier value, 0
                            // after a reset.
                            tradeTime = StringUtils.parseDateTime(time);
                        }
                    }
                } catch (Exception e) {

                }

                if (listener != null) {
                    listener.onFinished(null);
                }
            }

        };

        // The query runs with flags false and md5 as the algorithm name; no dialog is passed, so
        // the caller's dialog stays up.
        KJApplicationInfo.nbsApi.fetchPrivateKeyWithFlag(this, false, merchantId, orderFrom, "md5", false, callback, null);

    }

    /**
     * Returns the SIM's subscriber id from TelephonyManager, which may be null when no SIM is
     * present.
     */
    public static String getSubscriberId2(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
        return imsi;
    }

    /**
     * Returns the numeric operator string of the current network, which getCarrierType matches
     * against known prefixes. The value can be empty when there is no network.
     */
    public static String getOperatorCode(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTelephonyMgr.getNetworkOperator();
        return imei;
    }

    /**
     * Maps the network operator string to a carrier code by prefix: three prefixes give 9, two
     * give 10 and three give 11. For example 46001 gives 10. An empty value or an unknown prefix
     * gives -1.
     */
    public static int getCarrierType(Context context) {
        int status = -1;
        String sub = getOperatorCode(context);
        if (!StringUtils.isEmpty(sub)) {
            // indexOf(...) == 0 is a prefix test, so longer operator strings that start with a
            // listed prefix still match.
            if (sub.indexOf("46000") == 0 || sub.indexOf("46002") == 0
                    || sub.indexOf("46007") == 0) {
                status = 9;

            } else if (sub.indexOf("46001") == 0 || sub.indexOf("46006") == 0) {
                status = 10;

            } else if (sub.indexOf("46003") == 0 || sub.indexOf("46005") == 0
                    || sub.indexOf("46011") == 0) {
                status = 11;
            }
        }
        return status;
    }

}
