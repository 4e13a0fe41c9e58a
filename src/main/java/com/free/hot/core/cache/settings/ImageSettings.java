/*
 * Holds the picture-viewing options: how a picture is first fitted and aligned, comic mode and the
 * page background. The open and align codes are the byte constants defined here.
 */
package com.free.hot.core.cache.settings;

/** Picture viewing. */
public class ImageSettings {
    public static final byte OPEN_FIT_SCREEN = 0;
    public static final byte OPEN_FIT_WIDTH = 1;
    public static final byte OPEN_ORIGINAL = 2;
    public static final byte ALIGN_CENTER = 0;
    public static final byte ALIGN_LEFT_TOP = 1;

    public byte openMode = OPEN_FIT_SCREEN;
    public byte alignMode = ALIGN_CENTER;
    public boolean comicMode = false;
    /** The background picture pages are shown on. */
    public PageInfo background = new PageInfo();
}
