/*
 * Holds the color as hue 0-360, saturation and value 0-1 and alpha 0-255, and builds ARGB only in
 * getColor. layoutRects sizes the square to the smaller free dimension, puts the hue bar beside it
 * and the alpha bar under both; it runs on size change and again at each draw. ACTION_DOWN picks
 * which area is being dragged, and that area keeps the drag until the finger lifts, so leaving it
 * still changes the same component, clamped to its edge. Every touch change goes through pick,
 * which updates one component, tells the listener and redraws.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a color in HSV: a square for saturation (left to right) and value (top to bottom), a
 * vertical hue bar to its right and, when shown, an alpha bar below. Every change made by touch
 * is reported to the OnColorChangedListener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Built once for the class: entry i holds hue 360 - i, so the hue bar's gradient runs from hue
     * 360 at the top to 0 at the bottom.
     */
    private static final int[] HUES = buildHues();

    private final float density;
    /**
     * Margin of 6 dp around everything so markers drawn past an area's edge are not cut.
     */
    private final float offset;
    /**
     * Bars are 30 dp thick, with 10 dp between areas.
     */
    private final float barWidth;
    private final float gap;

    private float hue = 0f;
    private float sat = 0f;
    /**
     * With value 0 the starting color is opaque black.
     */
    private float val = 0f;
    private int alpha = 0xFF;
    /**
     * While false, alpha stays 0xFF.
     */
    private boolean alphaVisible;

    private OnColorChangedListener listener;

    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AlphaPatternDrawable pattern;

    /** 0 nothing, 1 the square, 2 the hue bar, 3 the alpha bar: what the finger is moving. */
    private int dragging;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        offset = 6 * density;
        barWidth = 30 * density;
        gap = 10 * density;
        pattern = new AlphaPatternDrawable((int) (5 * density));
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(2 * density);
        marker.setColor(Color.WHITE);
    }

    private static int[] buildHues() {
        int[] hues = new int[361];
        for (int i = 0; i <= 360; i++) {
            hues[i] = Color.HSVToColor(new float[]{360 - i, 1f, 1f});
        }
        return hues;
    }

    /** Space kept around the drawing so the markers fit; the dialog lines its panels up with it. */
    public float getDrawingOffset() {
        return offset;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        if (alphaVisible != visible) {
            alphaVisible = visible;
            if (!visible) {
                // Hiding the bar resets alpha, so a color can't stay partly transparent with no
                // way to change it.
                alpha = 0xFF;
            }
            // Layout is requested because onMeasure's height depends on whether the bar shows.
            requestLayout();
            invalidate();
        }
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    /** Shows this color; with callback the listener hears it too. */
    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        // Greys and black convert with hue 0, so such a color moves the hue marker to the bottom.
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        // A color's alpha is dropped while the bar is hidden.
        alpha = alphaVisible ? Color.alpha(color) : 0xFF;
        // Without callback the listener is not told, so setting a color from code does not echo
        // back.
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size at density 1: 200 + 10 + 30 + 12 = 252 wide and 212 high, or 252 high
        // with the alpha bar; resolveSize lets the parent's limits win.
        int square = (int) (200 * density);
        int w = (int) (square + gap + barWidth + 2 * offset);
        int h = (int) (square + 2 * offset + (alphaVisible ? gap + barWidth : 0));
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRects(w, h);
    }

    private void layoutRects(int w, int h) {
        // Room for the alpha bar is kept below the square only while it shows.
        float bottom = h - offset - (alphaVisible ? gap + barWidth : 0);
        float right = w - offset - gap - barWidth;
        // The square takes the smaller free side, at least 1 so pick never divides by zero: at 252
        // by 212 and density 1, right and bottom are both 206 and the side is 200.
        float side = Math.max(1, Math.min(right - offset, bottom - offset));
        svRect.set(offset, offset, offset + side, offset + side);
        hueRect.set(svRect.right + gap, offset, svRect.right + gap + barWidth, offset + side);
        // The alpha bar spans from the square's left edge to the hue bar's right edge.
        alphaRect.set(offset, svRect.bottom + gap, hueRect.right, svRect.bottom + gap + barWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on each draw because showing or hiding the alpha bar may not change the
        // view's size, and then onSizeChanged does not run.
        layoutRects(getWidth(), getHeight());
        // saturation goes white to the hue from left to right, value is darkened from top down
        int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
        Shader satShader = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top,
                Color.WHITE, pure, Shader.TileMode.CLAMP);
        Shader valShader = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying the two gradients gives white at the top left, the pure hue at the top right
        // and black along the bottom row.
        paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
                HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        // Cleared so the next drawing with paint starts without a shader.
        paint.setShader(null);

        // Marker places invert pick: saturation 0.5 sits at mid-width, value 1 at the top.
        float x = svRect.left + sat * svRect.width();
        float y = svRect.top + (1f - val) * svRect.height();
        canvas.drawCircle(x, y, 5 * density, marker);
        // Hue 360 is at the top, 180 at mid-height, 0 at the bottom.
        float hy = hueRect.top + (1f - hue / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left - 2 * density, hy - 2 * density, hueRect.right + 2 * density,
                hy + 2 * density, marker);

        if (alphaVisible) {
            pattern.setBounds((int) alphaRect.left, (int) alphaRect.top, (int) alphaRect.right,
                    (int) alphaRect.bottom);
            pattern.draw(canvas);
            int opaque = Color.HSVToColor(new float[]{hue, sat, val});
            paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top,
                    opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            paint.setShader(null);
            // Alpha 255 is at the left edge and 0 at the right; 128 sits about mid-width.
            float ax = alphaRect.left + (1f - alpha / 255f) * alphaRect.width();
            canvas.drawRect(ax - 2 * density, alphaRect.top - 2 * density, ax + 2 * density,
                    alphaRect.bottom + 2 * density, marker);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction is compared unmasked, so secondary-pointer actions fall to the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The square is tested first, then the hue bar, then the alpha bar only while it
                // shows.
                if (svRect.contains(x, y)) {
                    dragging = 1;
                } else if (hueRect.contains(x, y)) {
                    dragging = 2;
                } else if (alphaVisible && alphaRect.contains(x, y)) {
                    dragging = 3;
                } else {
                    dragging = 0;
                    // Refusing the press means the rest of that gesture is not delivered to this
                    // view.
                    return false;
                }
                // fall through: the press itself picks
            case MotionEvent.ACTION_MOVE:
                // A move with nothing being dragged is refused.
                if (dragging == 0) {
                    return false;
                }
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag; the next press must choose an area again.
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x, float y) {
        if (dragging == 1) {
            // clamp pins positions outside the area to its edge, so dragging past the right side
            // keeps saturation at 1.
            sat = clamp((x - svRect.left) / svRect.width());
            // Value is inverted: the top edge gives 1, the bottom 0.
            val = 1f - clamp((y - svRect.top) / svRect.height());
        } else if (dragging == 2) {
            // A finger above the hue bar clamps to 0 and gives hue 360; below it gives 0.
            hue = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
        } else if (dragging == 3) {
            // Inverted as well: at mid-width the ratio is 0.5 and alpha is round(127.5) = 128.
            alpha = Math.round(255 * (1f - clamp((x - alphaRect.left) / alphaRect.width())));
        }
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        invalidate();
    }

    /**
     * Limits v to 0..1.
     */
    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
