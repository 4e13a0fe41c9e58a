/*
 * One shared instance owns a fixed pool of three threads, so at most three tasks run at once and
 * later ones wait in the pool's queue.
 */
package com.free.hot.os.android.ui.uicontrols;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs the views' background work (image downloads) on a few shared daemon threads. */
public class TaskRunner {

    private static final TaskRunner instance = new TaskRunner();

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Numbered names tell the workers apart, and daemon threads never keep the JVM
            // running.
            Thread t = new Thread(r, "TaskRunner-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private TaskRunner() {
    }

    public static TaskRunner getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
