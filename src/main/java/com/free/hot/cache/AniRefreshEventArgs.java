/*
 * Passes the source up to DocumentEvent and keeps viewerChanged as a public, mutable field.
 */
package com.free.hot.cache;

/**
 * Sent when a page turn animation has ended; viewerChanged tells whether the page changed.
 */
public class AniRefreshEventArgs extends DocumentEvent {
    public boolean viewerChanged;

    public AniRefreshEventArgs(Object source, boolean viewerChanged) {
        super(source);
        this.viewerChanged = viewerChanged;
    }
}
