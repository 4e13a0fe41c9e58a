/*
 * Turns the picture size, fit mode and zoom into a scale in scaleFor. fit uses that scale to cut
 * out the part of the picture a screen rectangle can hold, starting at the clamped scroll offset.
 */
package com.free.hot.cache;

/**
 * Where a page's picture is drawn: the picture size, the zoom and the fit mode (1 fit width,
 * 2 fit height, 3 fit the page, 4 actual size) give the drawn size; offset is the scrolled-to
 * point of the picture. fit computes which part of the picture shows in a screen rectangle.
 */
public class PageLayout {
    public int openMode = 3;
    public int picWidth;
    public int picHeight;
    public float zoom = 1f;
    public final Point2 offset = new Point2();

    /** sets the picture size, the scroll offset, the fit mode and the zoom of the page */
    public void update(Point2 pageOffset, int width, int height, int fitMode, float zoom) {
        picWidth = width;
        picHeight = height;
        if (fitMode > 0) {
            openMode = fitMode;
        }
        // A zero or negative zoom falls back to 1, so scaleFor never multiplies by it.
        this.zoom = zoom > 0 ? zoom : 1f;
        if (pageOffset != null) {
            offset.set(pageOffset.x, pageOffset.y);
        }
    }

    /** the scale from picture pixels to screen pixels in a screen rectangle */
    public float scaleFor(Rect2 screen) {
        // A scale of 0 tells fit there is nothing to draw; it also keeps the divisions below from
        // dividing by zero.
        if (picWidth <= 0 || picHeight <= 0 || screen.width() <= 0 || screen.height() <= 0) {
            return 0f;
        }
        float sw = (float) screen.width() / picWidth;
        float sh = (float) screen.height() / picHeight;
        float base;
        // Picture 1000x2000 on a 500x500 screen: sw 0.5 and sh 0.25, so mode 1 gives 0.5, mode 2
        // gives 0.25, mode 4 gives 1, and mode 3 or any other value gives the smaller, 0.25.
        switch (openMode) {
            case 1:
                base = sw;
                break;
            case 2:
                base = sh;
                break;
            case 4:
                base = 1f;
                break;
            default:
                base = Math.min(sw, sh);
                break;
        }
        return base * zoom;
    }

    /**
     * The part of the picture (in picture pixels) that shows in the screen rectangle; false when
     * there is no picture.
     */
    public boolean fit(Rect2 src, Rect2 screen) {
        float scale = scaleFor(screen);
        if (scale <= 0f) {
            return false;
        }
        // Visible size in picture pixels is the screen size over the scale, capped at the picture:
        // at scale 0.5 the 500x500 screen covers w 1000 and h 1000.
        int w = Math.min(picWidth, Math.round(screen.width() / scale));
        int h = Math.min(picHeight, Math.round(screen.height() / scale));
        // The offset is clamped so the window stays inside the picture: offset.y 1500 with h 1000
        // of 2000 gives y 1000. The clamped value is not written back to offset.
        int x = Math.max(0, Math.min(offset.x, picWidth - w));
        int y = Math.max(0, Math.min(offset.y, picHeight - h));
        src.set(x, y, x + w, y + h);
        return true;
    }
}
