/*
 * Runs a repeating java.util.Timer whose background ticks post a message to a Handler, so
 * callBack.onTimer runs on the thread whose Looper was current when the task was created. isBusy
 * gates posting: run sets it and posts only when it was false, and nothing here clears it.
 */
package com.free.hot.os.android.model;

import android.os.Handler;
import android.os.Message;

import com.free.hot.cache.TimerCallback;
import com.free.hot.cache.ViewerController;

import java.util.Timer;
import java.util.TimerTask;

final class AndroidTimerTask extends TimerTask {
    public ViewerController viewer = null;
    public Boolean isBusy = false;
    private Timer timer = null;
    private boolean scheduled = false;
    private TimerCallback callBack = null;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (callBack != null)
                    callBack.onTimer(AndroidTimerTask.this);
            }

            super.handleMessage(msg);
        }

    };

    public AndroidTimerTask(ViewerController v, TimerCallback callBack) {
        viewer = v;
        this.callBack = callBack;
    }

    /**
     * Schedules at most once; scheduled stays true after stop, so a stopped task cannot start
     * again.
     */
    public void start(long delay, long period) {
        if (timer == null && !scheduled) {
            scheduled = true;
            timer = new Timer();
            timer.schedule(this, delay, period);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancels the owning timer rather than only this task, and always reports true.
     */
    @Override
    public boolean cancel() {
        stop();
        return true;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (!isBusy) {
                isBusy = true;
                handler.sendEmptyMessage(1);
            }
        }
    }

}
