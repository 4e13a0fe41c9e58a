/*
 * Paints a divider over the rows of one chosen adapter view type, centred vertically in each such
 * row. It adds no offsets, so those rows provide the space themselves.
 */
package com.zh.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable over the separator rows of a list (the rows of one view type), inset by
 * insetLeft pixels on the left and insetRight pixels on the right.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int viewType;
    private final int insetLeft;
    private final int insetRight;

    public DividerItemDecoration2(Context context, Drawable divider, int viewType, int insetLeft, int insetRight) {
        this.divider = divider;
        this.viewType = viewType;
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;
    }

    private boolean isDividerRow(View view, RecyclerView parent) {
        // Views being removed report NO_POSITION and are skipped. Every row is skipped when the
        // list has no adapter.
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && parent.getAdapter() != null
                && parent.getAdapter().getItemViewType(position) == viewType;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Both insets are in pixels and are added to the list's own padding.
        int left = parent.getPaddingLeft() + insetLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - insetRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isDividerRow(child, parent)) {
                continue;
            }
            // The divider is never taller than the row. With an intrinsic height of 2 and a 20 px
            // row it is 2 px; with no intrinsic height (-1) it fills the row.
            int height = divider.getIntrinsicHeight() > 0
                    ? Math.min(divider.getIntrinsicHeight(), child.getHeight()) : child.getHeight();
            // Centres the strip in the row: a row at top 100 with height 20 and a 2 px strip gives
            // top 109 and bounds 109 to 111.
            int top = child.getTop() + (child.getHeight() - height) / 2;
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
