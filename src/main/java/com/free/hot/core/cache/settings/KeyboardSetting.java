package com.free.hot.core.cache.settings;

/** Command ids bound to the volume keys. */
public class KeyboardSetting {
    public static final int KEY_NONE = 0;
    public static final int KEY_PAGE_DOWN = 1;
    public static final int KEY_PAGE_UP = 2;

    public int volUpKey = KEY_PAGE_UP;
    public int volDownKey = KEY_PAGE_DOWN;
}
