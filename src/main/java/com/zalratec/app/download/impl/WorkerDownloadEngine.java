/*
 * Each start spawns a fresh thread that calls begin, then alternates waitWhilePaused and nextTask,
 * fetching each task in turn, and finally calls finish or fail and tells the EngineListener.
 * pause, resume and stop only flip volatile flags. The worker checks them between chapters and
 * between 8192-byte reads, waiting on lock while paused. busy stops a second start from spawning
 * another worker until the run's last step clears it.
 */
package com.zalratec.app.download.impl;

import com.free.hot.novel.newversion.net.ApiClient;
import com.zalratec.app.download.core.ChapterTask;
import com.zalratec.app.download.core.DownloadEngine;
import com.zalratec.app.download.core.DownloadProvider;
import com.zalratec.app.download.core.EngineListener;
import com.zh.base.thread.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs a provider on its own worker thread: takes its chapters one by one and saves each zip
 * (through a ".part" file, so a broken fetch leaves no zip behind). A zip already on disk is not
 * fetched again.
 */
public class WorkerDownloadEngine implements DownloadEngine {

    /**
     * Monitor for the pause wait; resume and stop notify it so a waiting worker checks the flags
     * again.
     */
    private final Object lock = new Object();

    /**
     * submit only swaps this reference; a running worker keeps the provider that start captured.
     */
    private volatile DownloadProvider provider;
    private volatile EngineListener listener;
    private volatile boolean busy;
    private volatile boolean paused;
    private volatile boolean stopped;

    @Override
    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    @Override
    public void submit(DownloadProvider provider) {
        this.provider = provider;
    }

    @Override
    public DownloadProvider getProvider() {
        return provider;
    }

    @Override
    public void start() {
        final DownloadProvider current = provider;
        // With no provider, or while a run is going, start does nothing. Otherwise stopped is
        // cleared, so an engine that was stopped can run again.
        if (current == null || busy) {
            return;
        }
        busy = true;
        paused = false;
        stopped = false;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runProvider(current);
            }
        }, "chapter-download");
        worker.start();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    private void runProvider(DownloadProvider current) {
        boolean failed = false;
        try {
            current.begin();
            while (waitWhilePaused()) {
                ChapterTask task = current.nextTask();
                if (task == null) {
                    break;
                }
                fetchChapter(current, task);
            }
            // A stopped run neither finishes nor fails its provider, so its info keeps whatever
            // state it had.
            if (!stopped) {
                current.finish();
            }
        } catch (Exception e) {
            Logger.logDebug("WorkerDownloadEngine", "download failed: " + e);
            if (!stopped) {
                failed = true;
                current.fail(e);
            }
        }
        // Cleared before the listener runs, so the listener can submit and start the next provider
        // from inside its callback.
        busy = false;
        EngineListener l = listener;
        if (l != null) {
            if (stopped || failed) {
                l.onEngineReleased(this);
            } else {
                l.onEngineReady(this);
            }
        }
    }

    /** Waits while paused; false once stopped. */
    private boolean waitWhilePaused() {
        synchronized (lock) {
            while (paused && !stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns false, which ends the caller's loop.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return !stopped;
        }
    }

    private void fetchChapter(DownloadProvider current, ChapterTask task) {
        current.reportStart(task);
        // A chapter without an address is reported as failed, not skipped, so finished plus failed
        // can reach the total.
        if (task.getUrl() == null || task.getUrl().length() == 0 || task.getSavePath() == null) {
            current.reportFailure(task, new IOException("chapter " + task.getIndex() + " may not be downloaded"));
            return;
        }
        File target = new File(task.getSavePath());
        // A non-empty zip already on disk counts as complete without any request; an empty file is
        // fetched again.
        if (target.exists() && target.length() > 0) {
            current.reportComplete(task);
            return;
        }
        File part = new File(task.getSavePath() + ".part");
        try {
            if (target.getParentFile() != null && !target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            Response response = ApiClient.get(task.getUrl());
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + task.getUrl());
                }
                long contentLength = body.contentLength();
                long bytesRead = 0;
                long startTime = System.currentTimeMillis();
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Pause is checked after each read, so a paused download keeps its
                        // connection open while it waits.
                        if (!waitWhilePaused()) {
                            throw new IOException("stopped");
                        }
                        out.write(buffer, 0, n);
                        bytesRead += n;
                        // At least 1 ms so the division never hits zero. For example, 81920 bytes
                        // after 400 ms gives 81920 * 1000 / 400 = 204800 bytes per second.
                        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                        // With no length from the server, contentLength is -1, so the total
                        // reported is bytesRead itself.
                        current.reportProgress(task, bytesRead,
                                contentLength > 0 ? contentLength : bytesRead, bytesRead * 1000 / elapsed);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // The zip appears under its final name only after the whole body has been written and
            // the stream closed.
            if (!part.renameTo(target)) {
                throw new IOException("cannot save " + target);
            }
            current.reportComplete(task);
        } catch (IOException e) {
            // The part file is removed on every error, a stop included, so the next run fetches
            // the chapter from the start.
            part.delete();
            // A stop is not a failure: the chapter is fetched again when the download goes on.
            if (!stopped) {
                current.reportFailure(task, e);
            }
        }
    }
}
