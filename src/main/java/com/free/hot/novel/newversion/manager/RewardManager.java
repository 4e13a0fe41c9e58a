/*
 * Asks the sign-in status endpoint whether today's reward was just granted and shows a dialog to
 * match. Status 0 in "dt" leads to a CheckInDialog, status 1 leads to a CoinDialog with the coin
 * amounts, and any other value does nothing. claimDailyReward also starts
 * DailyMessageHelper.loadDailyMessage first, so the coin dialog's c() callback can show the stored
 * daily message. It sends the "to_book_city" broadcast for navigation.
 * claimDailyRewardWithCallback posts TabSelectEvent(1) instead, adds to the UserManager check-in
 * day count and sign-in total, then calls the supplied callback.
 */
package com.free.hot.novel.newversion.manager;

import android.content.Context;
import android.content.Intent;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.CheckInActivity;
import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.zh.base.dialog.CheckInDialog;
import com.zh.base.dialog.CoinDialog;
import com.zh.base.dialog.CoinDialogListener;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.DialogListener;
import com.zh.base.event.TabSelectEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖励管理类 - 处理签到、金币等各种奖励逻辑
 */
public class RewardManager {
    
    /**
     * 签到回调接口
     */
    public interface RewardCallback {
        /**
         * Called only on the status-1 path of claimDailyRewardWithCallback, after the coin dialog
         * calls have run.
         */
        void onClaimed();
    }
    
    /**
     * 每日签到奖励领取
     * 
     * @param context 上下文
     */
    public static void claimDailyReward(Context context) {
        // Started before the sign-status request so the stored message may be filled by the time
        // the coin dialog's c() fires. showStoredDailyMessage uses whatever the fields hold at
        // that moment.
        DailyMessageHelper.loadDailyMessage();
        ApiClient.request(ApiUrls.getSignStatus(),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public JSONObject parse(String json) {
                        // 函数逻辑的功能说明 : 解析string 为jsonObject
                        JSONObject result = null;
                        try {
                            // On malformed JSON this returns null, and onSuccess then does nothing
                            // because of its null check.
                            result = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    public void onSuccess(JSONObject jsResult) {
                        super.onSuccess(jsResult);
                        // 函数逻辑的功能说明 : 处理获取到的数据
                        if (jsResult != null && jsResult.optInt("st") == 1) {
                            // The outer "st" reports the request outcome. The inner "st" read
                            // below from "dt" is a separate sign-in status.
                            JSONObject dataJs = jsResult.optJSONObject("dt");
                            if (dataJs == null) {
                                // 签到信息为null
                                return;
                            }
                            // optInt yields 0 when the inner "st" is missing, so such a response
                            // takes the already-claimed branch and shows the CheckInDialog.
                            int checkInStatus = dataJs.optInt("st");
                            switch (checkInStatus) {
                                // 本次请求的用户已领取该日的签到
                                case 0: {
                                    // DialogFactory.create is cast directly, so type 10 must keep
                                    // yielding a CheckInDialog or this throws ClassCastException.
                                    CheckInDialog checkInDialog = (CheckInDialog) DialogFactory.create(10);
                                    // The context is passed first, then the listener is attached,
                                    // and then b() is called. The listener must be set before b()
                                    // so the clicks are handled.
                                    checkInDialog.a(context);
                                    checkInDialog.a().a(new DialogListener.ClickListener() {
                                        @Override
                                        public void a() {
                                            // 点击弹窗处理
                                            ActivityLauncher.start(context, new Intent(context, CheckInActivity.class));
                                        }

                                        @Override
                                        public void b() {
                                            // 切到书城
                                            context.sendBroadcast(new Intent("to_book_city"));
                                        }
                                    });
                                    checkInDialog.b();
                                    break;
                                }

                                // 本次请求的用户未领取该日签到
                                case 1: {
                                    // The user is marked checked in locally before any dialog
                                    // work, so this holds even if the dialog code throws.
                                    UserManager.getInstance().setCheckedIn();

                                    // Missing "gc" or "egc" values read as 0, and both are passed
                                    // to the dialog separately.
                                    int giveCoin = dataJs.optInt("gc");
                                    int extraGiveCoin = dataJs.optInt("egc");

                                    CoinDialog coinDialog = (CoinDialog) DialogFactory.create(9);
                                    coinDialog.a(context);
                                    coinDialog.a(context, giveCoin, extraGiveCoin);
                                    coinDialog.a().a(new CoinDialogListener.ClickListener() {
                                        @Override
                                        public void a() {
                                            // 继续签到
                                            ActivityLauncher.start(context, new Intent(context, CheckInActivity.class));
                                        }

                                        @Override
                                        public void b() {
                                            // 切到书城
                                            context.sendBroadcast(new Intent("to_book_city"));
                                        }

                                        // Displays the daily message stored by loadDailyMessage at
                                        // the top of this method. If no load has stored button
                                        // text yet, nothing appears.
                                        @Override
                                        public void c() {
                                            // 显示每日消息
                                            DailyMessageHelper.showStoredDailyMessage(context);
                                        }
                                    });

                                    coinDialog.b();
                                    // d() is called on the listener holder after b(), in the same
                                    // order as the other path.
                                    coinDialog.a().d();

                                    // A null StatusCallback is passed, so the outcome of the
                                    // refresh is not observed here.
                                    AccountClient.getInstance().refreshUserInfo((StatusCallback) null);
                                    break;
                                }

                                // Status values other than 0 and 1 are ignored without any dialog.
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                });
    }






    /**
     * 带回调的每日签到奖励领取
     * 
     * @param context 上下文
     * @param callback 签到回调接口
     */
    public static void claimDailyRewardWithCallback(Context context, RewardCallback callback) {
        // Unlike claimDailyReward, this does not load the daily message, and its coin dialog
        // leaves a() and c() empty.
        ApiClient.request(ApiUrls.getSignStatus(),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public JSONObject parse(String json) {
                        // 函数逻辑的功能说明 : 解析string 为jsonObject
                        JSONObject result = null;
                        try {
                            result = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    public void onSuccess(JSONObject jsResult) {
                        super.onSuccess(jsResult);
                        // 函数逻辑的功能说明 : 处理获取到的数据
                        if (jsResult != null && jsResult.optInt("st") == 1) {
                            JSONObject dataJs = jsResult.optJSONObject("dt");
                            if (dataJs == null) {
                                // 签到信息为null
                                return;
                            }
                            int checkInStatus = dataJs.optInt("st");
                            switch (checkInStatus) {
                                // 本次请求的用户已领取该日的签到
                                case 0: {
                                    CheckInDialog checkInDialog = (CheckInDialog) DialogFactory.create(10);
                                    checkInDialog.a(context);
                                    checkInDialog.a().a(new DialogListener.ClickListener() {
                                        @Override
                                        public void a() {
                                            // 点击弹窗处理
                                            ActivityLauncher.start(context, new Intent(context, CheckInActivity.class));
                                        }

                                        // Switches tabs through EventBus with TabSelectEvent(1)
                                        // rather than the "to_book_city" broadcast.
                                        @Override
                                        public void b() {
                                            // 切到书城
                                            EventBus.getDefault().post(new TabSelectEvent(1));
                                        }
                                    });
                                    checkInDialog.b();
                                    break;
                                }

                                // 本次请求的用户未领取该日签到
                                case 1: {
                                    UserManager.getInstance().setCheckedIn();
                                    // Read-modify-write on the stored day count, e.g. 3 becomes 4.
                                    // Two overlapping status-1 responses would each add one.
                                    int checkInDay = UserManager.getInstance().getCheckInDay();
                                    checkInDay += 1;
                                    UserManager.getInstance().setCheckInDay(checkInDay);

                                    int giveCoin = dataJs.optInt("gc");
                                    int extraGiveCoin = dataJs.optInt("egc");
                                    // The total of both amounts is recorded, e.g. gc 10 and egc 5
                                    // add 15.
                                    UserManager.getInstance().addSignIn(giveCoin + extraGiveCoin);

                                    CoinDialog coinDialog = (CoinDialog) DialogFactory.create(9);
                                    coinDialog.a(context);
                                    coinDialog.a(context, giveCoin, extraGiveCoin);
                                    coinDialog.a().a(new CoinDialogListener.ClickListener() {
                                        @Override
                                        public void a() {
                                        }

                                        @Override
                                        public void b() {
                                            // 切到书城
                                            EventBus.getDefault().post(new TabSelectEvent(1));
                                        }

                                        @Override
                                        public void c() {
                                        }
                                    });

                                    coinDialog.b();
                                    coinDialog.a().d();

                                    // callback is used without a null check, so it must be
                                    // non-null whenever a status-1 response arrives.
                                    callback.onClaimed();
                                    break;
                                }

                                // Any other status leaves the callback uncalled.
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                });
    }
}
