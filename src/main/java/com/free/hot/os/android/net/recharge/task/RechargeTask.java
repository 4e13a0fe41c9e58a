package com.free.hot.os.android.net.recharge.task;

import android.content.Context;

import com.free.hot.os.android.net.account.ResultCallback;

/**
 * A listener of pay requests whose reply is plain text (an order line, a pay url, a status code):
 * onFinished gets the reply text as it came, without the legacy envelope.
 */
public abstract class RechargeTask extends ResultCallback {

    private final Context context;

    public RechargeTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void OnParse(Object data) {
        onFinished(data == null ? null : data.toString().trim());
    }
}
