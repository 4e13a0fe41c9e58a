/*
 * Fills its bounds with squares laid from the top-left corner; the parity of row plus column picks
 * the paint, so the top-left square is always white.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A grey and white checkerboard of squares of the given size, drawn behind colors that may be
 * transparent so their alpha can be seen.
 */
public class AlphaPatternDrawable extends Drawable {

    private final int squareSize;
    private final Paint light = new Paint();
    private final Paint dark = new Paint();

    public AlphaPatternDrawable(int squareSize) {
        // Clamped to at least 1 so the loops in draw always advance; a zero or negative size would
        // never leave them.
        this.squareSize = Math.max(1, squareSize);
        light.setColor(Color.WHITE);
        dark.setColor(0xFFCBCBCB);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        for (int y = b.top, row = 0; y < b.bottom; y += squareSize, row++) {
            for (int x = b.left, col = 0; x < b.right; x += squareSize, col++) {
                // The last row and column are cut at the bounds: 12 px wide with size 5 gives
                // columns 0-5, 5-10 and 10-12.
                canvas.drawRect(x, y, Math.min(x + squareSize, b.right), Math.min(y + squareSize, b.bottom),
                        (row + col) % 2 == 0 ? light : dark);
            }
        }
    }

    /**
     * Alpha and color filter are ignored, so the squares always draw at full strength.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Every pixel of the bounds gets an opaque paint, so the drawable reports itself opaque.
        return PixelFormat.OPAQUE;
    }
}
