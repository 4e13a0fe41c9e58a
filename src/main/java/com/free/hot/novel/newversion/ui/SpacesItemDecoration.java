/*
 * Gives every cell the same offset on all four sides.
 */
package com.free.hot.novel.newversion.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gap around the cells of a grid.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration() {
        // 4 dp in pixels from the system display density, truncated: a density of 2.0 gives 8 px,
        // and 1.5 gives 6 px.
        space = (int) (4 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets of neighbouring cells add up, so cells sit 8 dp apart and 4 dp from the
        // edges.
        outRect.left = space;
        outRect.right = space;
        outRect.top = space;
        outRect.bottom = space;
    }
}
