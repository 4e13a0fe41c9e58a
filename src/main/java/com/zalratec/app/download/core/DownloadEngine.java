/*
 * Callers first set the listener and submit a provider, then call start; pause, resume and stop
 * steer a run that is already going.
 */
package com.zalratec.app.download.core;

/**
 * Runs the chapters of one submitted provider, one after another, off the calling thread.
 */
public interface DownloadEngine {

    void setListener(EngineListener listener);

    /** Takes the provider the next start runs. */
    void submit(DownloadProvider provider);

    DownloadProvider getProvider();

    void start();

    /** Holds the run before its next chapter (or block of bytes) until resume. */
    void pause();

    void resume();

    /** Ends the run; the listener hears onEngineReleased. */
    void stop();

    /** True while a run is going on. */
    boolean isBusy();
}
