/*
 * Implements both DownloadProvider listener interfaces with empty bodies. A subclass overrides
 * only the callbacks it needs and can be registered in either role.
 */
package com.zalratec.app.download.core;

/**
 * Both provider and chapter listener, doing nothing; subclasses override what they need.
 */
public class ChapterListenerAdapter implements DownloadProvider.ProviderListener, DownloadProvider.ChapterListener {

    @Override
    public void onProviderStart(DownloadProvider provider) {
    }

    @Override
    public void onProviderError(DownloadProvider provider) {
    }

    @Override
    public void onProviderFinished(DownloadProvider provider) {
    }

    @Override
    public void onChapterStart(ChapterTask chapter) {
    }

    /**
     * Progress is ignored here; an override receives the bytes read, the content length and the
     * speed as the provider reports them.
     */
    @Override
    public void onChapterProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed) {
    }

    @Override
    public void onChapterComplete(ChapterTask chapter) {
    }

    /**
     * Failures are dropped unless a subclass overrides this.
     */
    @Override
    public void onChapterFailed(ChapterTask chapter, Throwable e) {
    }
}
