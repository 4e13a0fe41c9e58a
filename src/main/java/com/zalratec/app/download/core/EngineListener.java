/*
 * Lets whoever owns engines decide, once a run ends, whether to give the engine more work or drop
 * it.
 */
package com.zalratec.app.download.core;

/**
 * Told when an engine is done with its provider: ready when the provider ran to its end (the
 * engine may take the next one), released when it was stopped or its provider failed.
 */
public interface EngineListener {

    void onEngineReady(DownloadEngine engine);

    void onEngineReleased(DownloadEngine engine);
}
