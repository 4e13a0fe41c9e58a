/*
 * Maps each touch gesture to one of the ACTION_ codes. reset restores the defaults, and the
 * constructor calls it so a new object already holds them.
 */
package com.free.hot.core.cache.settings;

/** Command ids bound to touch gestures. */
public class GestureSettings {
    public static final int ACTION_NONE = 0;
    public static final int ACTION_NEXT_PAGE = 1;
    public static final int ACTION_PREV_PAGE = 2;
    public static final int ACTION_MENU = 3;
    public static final int ACTION_BRIGHTNESS = 4;
    public static final int ACTION_FONT_SIZE = 5;

    public int l2r;
    public int t2b;
    public int showMenu;
    public int click;
    /** Milliseconds between two taps that still count as one click. */
    public int clickInterval;
    public int lt2lb;
    public int rt2rb;
    public boolean multiPointZoom;

    public GestureSettings() {
        reset();
    }

    public void reset() {
        // Defaults: l2r goes to the previous page, click to the next page, showMenu opens the
        // menu, lt2lb changes brightness and rt2rb changes font size. t2b does nothing.
        l2r = ACTION_PREV_PAGE;
        t2b = ACTION_NONE;
        showMenu = ACTION_MENU;
        click = ACTION_NEXT_PAGE;
        clickInterval = 300;
        lt2lb = ACTION_BRIGHTNESS;
        rt2rb = ACTION_FONT_SIZE;
        multiPointZoom = true;
    }
}
