/*
 * Decorator that forwards every call to the wrapped provider but registers each listener inside an
 * adapter, so a listener that throws a RuntimeException does not end the run. The provider
 * adapters pass the wrapper, not the inner provider, so listeners receive the object they were
 * registered on and identity checks against it hold. Engine-side calls such as begin, nextTask,
 * the report methods, fail and finish go straight through, and exceptions they throw themselves
 * are not caught here.
 */
package com.zalratec.app.download.impl;

import com.zalratec.app.download.BatchDownloadInfo;
import com.zalratec.app.download.core.ChapterTask;
import com.zalratec.app.download.core.DownloadProvider;
import com.zh.base.thread.Logger;

/**
 * Passes everything on to the wrapped provider, but shields the download from its listeners: a
 * listener that throws is logged and the download goes on.
 */
public class ProviderWrapper implements DownloadProvider {

    /**
     * Holds the counters and listener lists; the wrapper keeps no state of its own.
     */
    private final DownloadProvider provider;

    public ProviderWrapper(DownloadProvider provider) {
        this.provider = provider;
    }

    @Override
    public long getId() {
        return provider.getId();
    }

    @Override
    public BatchDownloadInfo getBatchInfo() {
        return provider.getBatchInfo();
    }

    @Override
    public int getTotalCount() {
        return provider.getTotalCount();
    }

    @Override
    public int getFinishedCount() {
        return provider.getFinishedCount();
    }

    @Override
    public int getFailedCount() {
        return provider.getFailedCount();
    }

    @Override
    public boolean isSuccessful() {
        return provider.isSuccessful();
    }

    @Override
    public void addProviderListener(final ProviderListener listener) {
        // Each call adds a fresh adapter to the inner list, so adding the same listener twice
        // makes it hear every event twice. The interface has no way to remove one.
        provider.addProviderListener(new ProviderListener() {
            @Override
            public void onProviderStart(DownloadProvider p) {
                // Only RuntimeException is caught; an Error from a listener still reaches whoever
                // called the report method.
                try {
                    // The incoming p, the inner provider, is ignored in favour of
                    // ProviderWrapper.this.
                    listener.onProviderStart(ProviderWrapper.this);
                } catch (RuntimeException e) {
                    log(e);
                }
            }

            @Override
            public void onProviderError(DownloadProvider p) {
                try {
                    listener.onProviderError(ProviderWrapper.this);
                } catch (RuntimeException e) {
                    log(e);
                }
            }

            @Override
            public void onProviderFinished(DownloadProvider p) {
                try {
                    listener.onProviderFinished(ProviderWrapper.this);
                } catch (RuntimeException e) {
                    log(e);
                }
            }
        });
    }

    @Override
    public void addChapterListener(final ChapterListener listener) {
        // Chapter events carry only the task, so unlike provider events nothing needs swapping for
        // the wrapper.
        provider.addChapterListener(new ChapterListener() {
            @Override
            public void onChapterStart(ChapterTask chapter) {
                try {
                    listener.onChapterStart(chapter);
                } catch (RuntimeException e) {
                    log(e);
                }
            }

            @Override
            public void onChapterProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed) {
                try {
                    listener.onChapterProgress(chapter, bytesRead, contentLength, speed);
                } catch (RuntimeException e) {
                    log(e);
                }
            }

            @Override
            public void onChapterComplete(ChapterTask chapter) {
                try {
                    listener.onChapterComplete(chapter);
                } catch (RuntimeException e) {
                    log(e);
                }
            }

            @Override
            public void onChapterFailed(ChapterTask chapter, Throwable e) {
                try {
                    // The listener's own exception is named re, so the chapter's failure e is
                    // passed on untouched.
                    listener.onChapterFailed(chapter, e);
                } catch (RuntimeException re) {
                    log(re);
                }
            }
        });
    }

    /**
     * Logs only the exception's toString at debug level, without the stack trace.
     */
    private static void log(RuntimeException e) {
        Logger.logDebug("ProviderWrapper", "listener failed: " + e);
    }

    @Override
    public void begin() {
        provider.begin();
    }

    @Override
    public ChapterTask nextTask() throws Exception {
        return provider.nextTask();
    }

    @Override
    public void reportStart(ChapterTask chapter) {
        // The inner provider's report loop reaches the adapters above, which is where listener
        // errors are caught.
        provider.reportStart(chapter);
    }

    @Override
    public void reportProgress(ChapterTask chapter, long bytesRead, long contentLength, long speed) {
        provider.reportProgress(chapter, bytesRead, contentLength, speed);
    }

    @Override
    public void reportComplete(ChapterTask chapter) {
        provider.reportComplete(chapter);
    }

    @Override
    public void reportFailure(ChapterTask chapter, Throwable e) {
        provider.reportFailure(chapter, e);
    }

    @Override
    public void fail(Throwable e) {
        provider.fail(e);
    }

    @Override
    public void finish() {
        provider.finish();
    }
}
