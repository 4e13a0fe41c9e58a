/*
 * Keeps one shared instance that passes code requests to the account client's bindPhone and counts
 * seconds on the main thread for whichever screen started a countdown last. startCountdown stores
 * the listener, resets the counters and schedules tick, which reschedules itself each second until
 * elapsedSeconds reaches totalSeconds. release, a failed request and the final tick all clear the
 * listener, and tick stops once it is null, so a stopped countdown never calls back.
 */
package com.free.hot.os.android.ui.page.userpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.free.hot.accountsystem.callback.MessageCallback;
import com.free.hot.accountsystem.client.AccountManager;

/**
 * SMS codes of the legacy account screens: asks the SMS host for a code for a mobile number and
 * an action ("zc" register, "bd" bind, "zh" find password), and runs the once-a-second countdown
 * of the screen's "get code" button. One screen's countdown runs at a time.
 */
public class SmsCodeManager {

    public interface SmsCodeListener {
        void onCountdownStart();

        /** @param elapsedSeconds seconds since the countdown started */
        void onCountdownTick(int elapsedSeconds);

        void onCountdownEnd();
    }

    private static SmsCodeManager instance;

    /**
     * The application context, so the shared instance keeps no screen alive and the failure toast
     * still has a Context.
     */
    private final Context appContext;
    /**
     * Bound to the main looper, so tick and its listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SmsCodeListener listener;
    private int totalSeconds;
    private int elapsedSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A null listener means release ran after this tick was queued, so it stops without
            // rescheduling.
            SmsCodeListener l = listener;
            if (l == null) {
                return;
            }
            elapsedSeconds++;
            if (elapsedSeconds >= totalSeconds) {
                // Cleared before onCountdownEnd so a countdown restarted inside that callback
                // keeps its new listener. With 60 seconds the listener hears ticks 1 to 59, then
                // the end at the sixtieth second; with 0 or 1 the first tick ends it.
                listener = null;
                l.onCountdownEnd();
            } else {
                l.onCountdownTick(elapsedSeconds);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private SmsCodeManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized SmsCodeManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmsCodeManager(context);
        }
        return instance;
    }

    /**
     * Asks for a code for mobile; a refusal is shown as a toast and ends the running countdown.
     */
    public void requestCode(String mobile, String action) {
        AccountManager.getClient(appContext).bindPhone(mobile, action, new MessageCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
                // Read before release, which sets listener to null.
                SmsCodeListener l = listener;
                release();
                if (l != null) {
                    l.onCountdownEnd();
                }
            }
        });
    }

    public void startCountdown(SmsCodeListener listener, int seconds) {
        // Removes a queued tick first, so two tick chains never run at once; listener must not be
        // null, as it is called right away.
        release();
        this.listener = listener;
        this.totalSeconds = seconds;
        this.elapsedSeconds = 0;
        listener.onCountdownStart();
        handler.postDelayed(tick, 1000);
    }

    /** Stops the countdown without calling the listener again. */
    public void release() {
        handler.removeCallbacks(tick);
        listener = null;
    }
}
