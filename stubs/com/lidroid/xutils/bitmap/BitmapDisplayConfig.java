/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * How {@link com.lidroid.xutils.BitmapUtils} shows an image: what to show while loading and on
 * failure, and the largest size a bitmap is decoded at (0 means the view's or screen's size).
 */
public class BitmapDisplayConfig {

    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private int maxWidth;
    private int maxHeight;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
