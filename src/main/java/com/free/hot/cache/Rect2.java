/*
 * A mutable rectangle with edges left/top included and right/bottom excluded; width and height are
 * differences, and isEmpty treats zero or negative sizes as empty.
 */
package com.free.hot.cache;

/**
 * Integer rectangle of the engine, independent of android.graphics.
 */
public class Rect2 {
    public int left, top, right, bottom;

    public Rect2() {
    }

    public Rect2(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    /**
     * A null source leaves every edge at 0.
     */
    public Rect2(Rect2 src) {
        if (src != null) {
            set(src);
        }
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(Rect2 src) {
        set(src.left, src.top, src.right, src.bottom);
    }

    /**
     * Negative when right is left of left; nothing normalises the edges.
     */
    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public boolean isEmpty() {
        return left >= right || top >= bottom;
    }

    public boolean contains(int x, int y) {
        // Half-open: Rect2(0, 0, 10, 10) contains (9, 9) but not (10, 0).
        return left <= x && x < right && top <= y && y < bottom;
    }

    public void offset(int dx, int dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /** grows this rectangle to contain r as well */
    public void union(Rect2 r) {
        // An empty r is ignored, so it cannot stretch this rectangle.
        if (r == null || r.isEmpty()) {
            return;
        }
        // An empty rectangle is replaced, not merged: (0,0,0,0) joined with (5,5,10,10) gives
        // (5,5,10,10), not (0,0,10,10).
        if (isEmpty()) {
            set(r);
            return;
        }
        left = Math.min(left, r.left);
        top = Math.min(top, r.top);
        right = Math.max(right, r.right);
        bottom = Math.max(bottom, r.bottom);
    }

    public void setEmpty() {
        left = top = right = bottom = 0;
    }

    @Override
    public String toString() {
        return "Rect2(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
