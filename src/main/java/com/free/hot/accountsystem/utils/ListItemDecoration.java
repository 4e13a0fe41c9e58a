/*
 * Reserves a bottom gap under every adapter item except the last, and onDraw paints a light grey
 * bar of the same height at the bottom edge of the visible children.
 */
package com.free.hot.accountsystem.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin line under every row of a vertical list except the last.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public ListItemDecoration() {
        mPaint.setColor(0xFFE5E5E5);
        // Height is half the density in whole pixels, at least 1: density 3 gives 1, density 4
        // gives 2, density 1 gives 1.
        mHeight = Math.max(1, (int) (Resources.getSystem().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Comparing with count - 1 leaves the last item without a gap. With no adapter, count is 0
        // and no row gets one.
        outRect.set(0, 0, 0, position < count - 1 ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Draws under every visible child except the last visible one, spanning the list's width
        // inside its padding.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
