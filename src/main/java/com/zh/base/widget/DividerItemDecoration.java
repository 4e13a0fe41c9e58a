/*
 * Reserves a gap under every row of a RecyclerView and paints the divider into that gap across the
 * list's width inside its padding.
 */
package com.zh.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable under each row of a vertical list, size pixels high (or the drawable's own
 * height when it has one).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int size;

    public DividerItemDecoration(Context context, Drawable divider, int size) {
        this.divider = divider;
        // A drawable with no intrinsic height, such as a ColorDrawable (-1), uses the given size.
        // A drawable 2 px tall uses 2 px whatever size says.
        int intrinsic = divider != null ? divider.getIntrinsicHeight() : -1;
        this.size = intrinsic > 0 ? intrinsic : size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset creates the gap the divider is drawn in; with no divider, no space is
        // reserved.
        outRect.set(0, 0, 0, divider != null ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        // Left and right stay inside the list's horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the row's bottom margin, so it fills the decoration's gap
            // instead of covering the margin.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + size);
            divider.draw(c);
        }
    }
}
