package com.free.hot.cache;

import java.util.TimerTask;

/**
 * Called on each tick of a timer task the viewer created (ViewerController.createTimerTask).
 */
public interface TimerCallback {
    void onTimer(TimerTask task);
}
