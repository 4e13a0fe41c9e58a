/*
 * Paints three layers in order: an AlphaPatternDrawable over the whole view, a fill of the current
 * color on it, then the border stroke on top. setColor stores the ARGB value and invalidates, so
 * the next draw uses it, and getColor returns the value exactly as set.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rectangle filled with one color, over a checkerboard so a transparent color shows as such,
 * with a thin grey border.
 */
public class ColorPickerPanelView extends View {

    private int color = 0xFF000000;
    private final Paint fill = new Paint();
    private final Paint border = new Paint();
    private final AlphaPatternDrawable pattern;

    public ColorPickerPanelView(Context context) {
        this(context, null);
    }

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Checker squares of 5 dp.
        pattern = new AlphaPatternDrawable((int) (5 * density));
        border.setColor(0xFF6E6E6E);
        border.setStyle(Paint.Style.STROKE);
        // At least 1 px, even at low densities.
        border.setStrokeWidth(Math.max(1, density));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        pattern.setBounds(0, 0, w, h);
        pattern.draw(canvas);
        fill.setColor(color);
        // A color with alpha below 0xFF lets the checkerboard show through.
        canvas.drawRect(0, 0, w, h, fill);
        // A stroke is centered on its path; insetting by half its width keeps the whole line
        // inside: width 2 px gives an inset of 1.
        float half = border.getStrokeWidth() / 2;
        canvas.drawRect(half, half, w - half, h - half, border);
    }
}
