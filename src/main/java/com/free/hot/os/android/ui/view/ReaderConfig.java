/*
 * A plain View that draws one horizontal line across its width at lineY while showLine is set. The
 * setters do not redraw, so callers must invalidate the view after changing the state or position.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Layer over the page while listening: when the reader drags the finger it draws the guide line
 * at which reading goes on. readingColor is the background of the words being read, hintColor
 * the colour of the guide (dark or light, after the page background).
 */
public class ReaderConfig extends View {
    /**
     * Static fields, so one value is shared by every instance; onDraw reads hintColor on each
     * draw, and readingColor is not read in this class.
     */
    public static int readingColor = 0x3300A0E9;
    public static int hintColor = 0xFF666666;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showLine = false;
    private float lineY;

    public ReaderConfig(Context context) {
        super(context);
    }

    public boolean getShowLineState() {
        return showLine;
    }

    public void setShowLineState(boolean show) {
        showLine = show;
    }

    public void setDrawLineY(float y) {
        lineY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLine) {
            paint.setColor(hintColor);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            canvas.drawLine(0, lineY, getWidth(), lineY, paint);
        }
    }
}
