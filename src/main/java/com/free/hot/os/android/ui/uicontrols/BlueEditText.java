/*
 * Draws its own underline after the normal text drawing instead of using a background, choosing
 * the line's thickness from the focus state at each draw.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A single-line edit box drawn with a blue underline, thicker while it has the focus.
 */
public class BlueEditText extends EditText {

    private static final int LINE_COLOR = 0xFF2E8BE6;

    private final Paint linePaint = new Paint();

    public BlueEditText(Context context) {
        this(context, null);
    }

    public BlueEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BlueEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(LINE_COLOR);
        setSingleLine(true);
        // Removes the default edit frame, so only the line drawn in onDraw marks the box.
        setBackgroundDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // 1 dp or 2 dp in pixels: at density 3 the line is 3 px, or 6 px while focused.
        float height = (isFocused() ? 2 : 1) * density;
        // The canvas is in scrolled coordinates, so the scroll offsets keep the line on the view's
        // bottom edge while the text scrolls.
        int bottom = getHeight() + getScrollY();
        canvas.drawRect(getScrollX(), bottom - height, getScrollX() + getWidth(), bottom, linePaint);
    }
}
