/*
 * Holds a mutable pair of an Android View and the Canvas it is drawn on, behind the Canvas2
 * interface; setTarget replaces both together, and either may be null.
 */
package com.free.hot.os.android.ui.main;

import android.graphics.Canvas;
import android.view.View;

import com.free.hot.cache.Canvas2;

public class CanvasTarget implements Canvas2
{
    /**
     * Current target view
     */
    public View view;

    /**
     * Current canvas
     */
    public Canvas canvas;

    public CanvasTarget() {
        this(null, null);
    }

    public CanvasTarget(View view, Canvas canvas) {
        this.view = view;
        this.canvas = canvas;
    }

    public void setTarget(View view, Canvas canvas) {
        this.view = view;
        this.canvas = canvas;
    }
}
