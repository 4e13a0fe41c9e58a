/*
 * A single daemon thread is tracked through the volatile thread field. start creates it only when
 * none exists, stop clears the field and interrupts it, and run keeps looping only while it is
 * still the tracked thread. A restart after stop therefore never leaves two loops turning. Each
 * pass sleeps, then skips when there is no viewer, the document is closed or it is at the end.
 */
package com.free.hot.cache;

/**
 * Turns the pages of a text document by itself while it is in scroll mode: every interval it asks
 * the viewer for the next page, after the previous turn has been drawn (the document clears
 * running when it draws). The interval follows the scroll settings: timing seconds per page in
 * page mode, else shorter as speed (1..100) grows.
 */
public class AutoTurner implements Runnable {
    private final TextDocument doc;
    private volatile Thread thread;
    /** set while a turn waits to be drawn */
    public boolean running;

    public AutoTurner(TextDocument doc) {
        this.doc = doc;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "AutoTurner");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * In page mode the wait is timing seconds, at least one. Otherwise speed is clamped to 1..100:
     * speed 100 gives 200 ms and speed 1 gives 10100 ms. With no viewer it waits one second.
     */
    long interval() {
        ViewerController v = doc.getViewer();
        if (v == null) {
            return 1000L;
        }
        com.free.hot.core.cache.settings.ScrollSettings s = v.setting.txt.scroll;
        if (s.mode == com.free.hot.core.cache.settings.ScrollSettings.MODE_PAGE) {
            return Math.max(1, s.timing) * 1000L;
        }
        int speed = Math.max(1, Math.min(100, s.speed));
        return 200L + (100 - speed) * 100L;
    }

    @Override
    public void run() {
        while (thread == Thread.currentThread()) {
            try {
                Thread.sleep(interval());
            } catch (InterruptedException e) {
                // An interrupt from stop ends the thread.
                return;
            }
            ViewerController v = doc.getViewer();
            if (v == null || !doc.isOpen() || doc.isEndOfBook()) {
                continue;
            }
            boolean turn;
            // running is checked and set under the lock, so a new turn is requested only after the
            // previous one was drawn.
            synchronized (this) {
                turn = !running;
                if (turn) {
                    running = true;
                }
            }
            if (turn) {
                v.aniRefresh(116, null);
            }
        }
    }
}
