/*
 * Runs a two-step flow driven by callbacks. start sends a key request, and a pay prompt in the
 * answer opens ChapterBuyDialog and registers this task on the EventBus. The PayRequest posted
 * from the dialog triggers a second request carrying the pay parameters. Results reach the
 * listener only through deliver, with null standing for failure. If the dialog closes without a
 * purchase, only the dismiss listener is called, and a prompt that comes back after paying only
 * shows a toast. setBuyInfo must come before start.
 */
package com.free.hot.os.android.net.charge;

import android.app.Activity;
import android.content.Context;

import com.free.hot.os.android.listener.DlgDismissListener;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.download.PayRequest;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.view.ChapterBuyDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets a chapter for reading: asks the server for the keys of the chapters of the buy info
 * (downloadbatchcachekey). Chapters the user owns go to the listener; for chapters still to be
 * paid the server answers with a pay prompt (price and balances), which is shown in the buy
 * dialog and not handed on, so the chapter is not read; the purchase the dialog asks for (a
 * PayRequest) is sent back to the server the same way, and its answer, once bought, goes to the
 * listener.
 */
public class ChapterChargeTask {

    private final Context context;
    private BookBuyInfo buyInfo;
    private DlgDismissListener dismissListener;
    private ResultListener listener;
    /**
     * Only the first request sends it; onPayRequest passes request.g in that argument position
     * instead.
     */
    private boolean remind;
    /**
     * At most one dialog is held; a new pay prompt dismisses the one still showing.
     */
    private ChapterBuyDialog dialog;

    public ChapterChargeTask(Context context) {
        this.context = context;
    }

    public void setBuyInfo(BookBuyInfo buyInfo) {
        this.buyInfo = buyInfo;
    }

    public void setDismissListener(DlgDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Asks for the chapters; remind: the server is to remind of the automatic purchase. */
    public void start(ResultListener listener, boolean remind) {
        this.listener = listener;
        this.remind = remind;
        // Without buy info or API the listener still hears back, with a null result, and no
        // request is sent.
        if (buyInfo == null || KJApplicationInfo.nbsApi == null) {
            deliver(null);
            return;
        }
        // The first call is a plain key request: no charge, no pay state, pay mode "amt" and no
        // promotion or pay way.
        request(false, buyInfo.getCount(), null, "amt", null, null, null);
    }

    private void request(boolean charge, int count, String payState, String payMode, String promotionId,
            String userPromotionId, String payWay) {
        // A fresh callback per request routes that request's answer by its result type.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                // A pay prompt means a chapter is unpaid; the dialog takes over and the listener
                // waits for the purchase's answer.
                if (result instanceof NBSChapterBatchPayInfo) {
                    showBuyDialog((NBSChapterBatchPayInfo) result);
                } else {
                    deliver(result);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                // The error is toasted and then reported as a null result, so the listener never
                // sees an NBSError.
                showErr(context, error);
                deliver(null);
            }
        };
        // The index is clamped to 0 and the count to at least 1; the index is passed in two
        // argument positions.
        KJApplicationInfo.nbsApi.downloadBatchCacheKeyEx(context, buyInfo.bookId, buyInfo.chapterId,
                Math.max(0, buyInfo.index), Math.max(1, count), charge, payState, false, payMode, promotionId,
                userPromotionId, payWay, null, null, null, remind, Math.max(0, buyInfo.index), callback, null);
    }

    /** The chapters are to be paid for: the dialog shows the price and the balances. */
    private void showBuyDialog(NBSChapterBatchPayInfo payInfo) {
        // A finishing activity cannot host the dialog, so the prompt is dropped and the listener
        // gets nothing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ChapterBuyDialog(context);
        dialog.setPayInfo(payInfo, buyInfo);
        dialog.setDismissListener(new DlgDismissListener() {
            @Override
            public void onDlgDismiss(boolean auto) {
                // a purchase asked for in the dialog was posted (and taken) before it closed
                if (EventBus.getDefault().isRegistered(ChapterChargeTask.this)) {
                    EventBus.getDefault().unregister(ChapterChargeTask.this);
                }
                if (dismissListener != null) {
                    dismissListener.onDlgDismiss(auto);
                }
            }
        });
        // The check comes first because EventBus rejects a second registration of the same
        // subscriber; registering before show lets the dialog's post be received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        dialog.show();
    }

    /** The purchase asked for in the buy dialog. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayRequest(PayRequest request) {
        // Unregistering first means a second PayRequest posted while this purchase is in flight is
        // not taken.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Integer.MAX_VALUE selects everything from this chapter on, so 100 total chapters and
        // index 30 give 70; any other value is used as the count.
        int count = request.f == Integer.MAX_VALUE ? buyInfo.getTotalChapters() - buyInfo.index : request.f;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                if (result instanceof NBSChapterBatchPayInfo) {
                    // still to be paid: the purchase did not go through
                    NBSChapterBatchPayInfo info = (NBSChapterBatchPayInfo) result;
                    // The toast tells whether cash plus coupon balance is below the price; in
                    // either case nothing is delivered.
                    ToastUtil2.show(context, info.cashBalance + info.couponBalance < info.price
                            ? "余额不足，购买未完成" : "购买未完成");
                } else {
                    deliver(result);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                showErr(context, error);
                deliver(null);
            }
        };
        KJApplicationInfo.nbsApi.downloadBatchCacheKeyEx(context, buyInfo.bookId, buyInfo.chapterId,
                Math.max(0, buyInfo.index), Math.max(1, count), request.a, Integer.toString(request.h), false,
                request.c, request.b, request.d, null, null, null, null, request.g, Math.max(0, buyInfo.index),
                callback, null);
    }

    /**
     * Single path to the listener; with no listener set the result is dropped.
     */
    private void deliver(Object result) {
        if (listener != null) {
            listener.onFinished(result);
        }
    }
}
