/*
 * Holds four public margins, each 20 by default, which set replaces together in one call.
 */
package com.free.hot.core.cache.settings;

/** Margins (in pixels) between the screen edge and the text area. */
public class WorkArea {
    public int marginTop = 20;
    public int marginBottom = 20;
    public int marginLeft = 20;
    public int marginRight = 20;

    /**
     * The arguments come in left, top, right, bottom order, which differs from the order of the
     * field declarations above.
     */
    public void set(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }
}
