/*
 * Combines the stored auto-scroll options (mode, page timing, speed, margin) with the live scroll
 * state the viewer keeps. startScrolling and stopScrolling both reset offset to 0, so each run
 * starts from an unshifted page. Speed can be changed only while scrolling in line or smooth mode.
 */
package com.free.hot.core.cache.settings;

/** Auto scroll. */
public class ScrollSettings {
    public static final int MODE_LINE = 0;
    public static final int MODE_SMOOTH = 1;
    public static final int MODE_PAGE = 2;

    public int mode = MODE_SMOOTH;
    /** Seconds per page for the page mode. */
    public int timing = 10;
    /** 1..100. */
    public int speed = 20;
    /** Page margin (pixels, 1..8) while scrolling (the scroll settings page). */
    public int margin = 1;

    public boolean isLineScroll() {
        return mode == MODE_LINE;
    }

    public boolean isSmoothScroll() {
        return mode == MODE_SMOOTH;
    }

    // ---- state of the running scroll, kept by the viewer (not stored) ----
    /** Speed before the last change by hand. */
    public int savedSpeed = 20;
    /** Pixels the page is scrolled by in line or smooth scrolling. */
    public int offset = 0;
    /**
     * Changed only by startScrolling and stopScrolling.
     */
    private boolean scrolling;

    public boolean isScrolling() {
        return scrolling;
    }

    public void startScrolling() {
        scrolling = true;
        offset = 0;
    }

    public void stopScrolling() {
        scrolling = false;
        offset = 0;
    }

    /** The page moves by itself. */
    public boolean isAutoScroll() {
        // Gives the same answer as isScrolling.
        return scrolling;
    }

    public boolean isSpeedAdjustable() {
        return scrolling && mode != MODE_PAGE;
    }
}
