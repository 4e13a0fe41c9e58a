/*
 * The flag is volatile, so a cancel from another thread is seen by the next isCancelled poll;
 * nothing ever clears it.
 */
package com.free.hot.cache;

/**
 * A cancel flag a running search polls; another thread may cancel it.
 */
public class SearchCancellable {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
