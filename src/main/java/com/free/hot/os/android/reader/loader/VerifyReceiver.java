/*
 * Carries the result of SMS login verification from ReaderSession to the UI, as a static numeric
 * state plus a broadcast. Each new instance replaces the single registered receiver, which calls
 * that instance's callback. The receiver accepts only broadcasts carrying a token made once per
 * class load, which sendVerifyBroadcast attaches, and that broadcast is limited to this app's
 * package.
 */
package com.free.hot.os.android.reader.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.free.hot.os.android.net.account.ResultCallback;

import java.util.UUID;

public class VerifyReceiver {
    /**
     * 0 before any verification. ReaderSession sets 102 after sending, then 101 or 100.
     */
    private static int verifyState;

    private static final String EXTRA_VERIFY_TOKEN = "verify_token";
    private static final String VERIFY_TOKEN = UUID.randomUUID().toString();

    /**
     * Static, so constructing a new VerifyReceiver unregisters the previous instance's receiver,
     * and that instance's callback is no longer reached.
     */
    protected static BroadcastReceiver verifyReceiver;
    private static Context verifyReceiverContext;
    public Context context;
    public ResultCallback callback;

    public VerifyReceiver(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        registerVerifyReceiver();
    }

    protected final void registerVerifyReceiver() {

        // Only one receiver is kept. The previous one is unregistered through the context
        // that registered it, and errors are ignored.
        if (verifyReceiver != null) {
            try {
                verifyReceiverContext.unregisterReceiver(verifyReceiver);
            } catch (Exception e) {
            } catch (Error e) {

            }

            verifyReceiver = null;
        }

        // 注册验证完成的广播接收者
        verifyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context _ctx, Intent _intent) {
                // A missing intent, or one without the matching token, is ignored, so other
                // senders of this action cannot trigger the callback.
                if (_intent == null
                        || !VERIFY_TOKEN.equals(_intent.getStringExtra(EXTRA_VERIFY_TOKEN))) {
                    return;
                }
                callback.onFinished(null);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.free.hot.novel.complete.verify");
        context.registerReceiver(verifyReceiver, intentFilter);
        verifyReceiverContext = context;
    }

    public static final void sendVerifyBroadcast(Context context) {
        Intent i = new Intent("com.free.hot.novel.complete.verify");
        i.setPackage(context.getPackageName());
        i.putExtra(EXTRA_VERIFY_TOKEN, VERIFY_TOKEN);

        context.sendBroadcast(i);
    }

    public static void setVerifyState(int state) {
        verifyState = state;
    }

    public static int getVerifyState() {
        return verifyState;
    }
}
