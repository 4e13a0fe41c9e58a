/*
 * Keeps an ordered, duplicate-free list of ThemeListener under its own lock. Each fire method
 * copies the list and then calls one hook on every copied listener outside the lock, so a hook may
 * add or remove listeners, its own included, without changing the round in progress.
 */
package com.free.hot.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's listener registry: listeners are told of viewer events in the order they were
 * added. A listener may remove itself (or others) while being told.
 */
public class ViewerBase {
    /**
     * Used as the lock for every change and copy of the list.
     */
    private final List<ThemeListener> listeners = new ArrayList<ThemeListener>();

    public void addListener(ThemeListener l) {
        synchronized (listeners) {
            // Null and an already-added listener (by equals) are ignored, so a listener is never
            // told twice.
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(ThemeListener l) {
        synchronized (listeners) {
            // Removing a listener that is not there changes nothing.
            listeners.remove(l);
        }
    }

    /** Removes every listener (the viewer is being closed). */
    public void clearListener() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * The copy is taken under the lock so hooks run without holding it. A listener removed during
     * a round still gets that round's event; one added during it waits for the next.
     */
    protected ThemeListener[] snapshot() {
        synchronized (listeners) {
            return listeners.toArray(new ThemeListener[0]);
        }
    }

    public void fireChangeFileEvent(DocumentEvent evt) {
        // Every fire method follows this pattern: take a copy, then call in the order the
        // listeners were added.
        for (ThemeListener l : snapshot()) {
            l.onChangeFile(evt);
        }
    }

    public void fireOpenFileFailedEvent(DocumentFailedEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onOpenFileFailed(evt);
        }
    }

    public void fireChangeInnerFile(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onChangeInnerFile(evt);
        }
    }

    public void fireChangeThemeEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onChangeTheme(evt);
        }
    }

    public void fireChangeWorkAreaSizeEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onChangeWorkAreaSize(evt);
        }
    }

    public void fireChangeScreenModeEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onChangeScreenMode(evt);
        }
    }

    public void fireChangeScrollModeEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onChangeScrollMode(evt);
        }
    }

    public void fireChangeInfoEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onChangeInfo(evt);
        }
    }

    public void fireChangeBatteryInfoEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onChangeBatteryInfo(evt);
        }
    }

    public void fireBeginOfFileEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onBeginOfFile(evt);
        }
    }

    public void fireEndOfFileEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onEndOfFile(evt);
        }
    }

    public void fireNavigationFailedEvent(DocumentEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onNavigationFailed(evt);
        }
    }

    public void fireQuickAdjustment(QuickAdjustEvent evt) {
        for (ThemeListener l : snapshot()) {
            l.onQuickAdjustment(evt);
        }
    }

    public void fireAniRefreshEvent(AniRefreshEventArgs evt) {
        for (ThemeListener l : snapshot()) {
            l.onAniRefresh(evt);
        }
    }
}
