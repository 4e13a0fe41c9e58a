/*
 * Runs a one-second tick on the main thread's Handler. start resets the count and schedules the
 * first run a second later. Each run calls the viewer and posts itself again. stop clears the flag
 * and removes pending posts. start does nothing while already running, so two chains of ticks
 * never run at once.
 */
package com.free.hot.cache;

import android.os.Handler;
import android.os.Looper;

/**
 * The viewer's clock: on the main thread it passes a tick to the viewer every second
 * (ViewerController.onTimer with TICK) and refreshes the info line once a minute, so the time
 * shown stays current.
 */
public class ViewerTimer implements Runnable {
    public static final int TICK = 1;
    private static final long PERIOD = 1000L;

    private final ViewerController viewer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int ticks;

    public ViewerTimer(ViewerController viewer) {
        this.viewer = viewer;
    }

    public void start() {
        if (!running) {
            running = true;
            ticks = 0;
            handler.postDelayed(this, PERIOD);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        viewer.onTimer(TICK);
        // Every 60th tick refreshes the info line, and only while a document is open.
        if (++ticks % 60 == 0 && viewer.isOpen()) {
            viewer.updateInfoArea(false, true);
        }
        handler.postDelayed(this, PERIOD);
    }
}
