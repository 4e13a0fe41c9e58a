package com.free.hot.core.cache.settings;

/** Margins (in pixels) between the screen edge and the text area. */
public class WorkArea implements Cloneable {
    public int marginTop = 20;
    public int marginBottom = 20;
    public int marginLeft = 20;
    public int marginRight = 20;

    public void set(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    @Override
    public WorkArea clone() {
        try {
            return (WorkArea) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
