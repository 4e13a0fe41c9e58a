package com.free.hot.cache;

/**
 * An animation step a document runs after it has drawn a page.
 */
public interface PendingAnim extends Runnable {
}
