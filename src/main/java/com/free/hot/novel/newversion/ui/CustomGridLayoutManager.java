/*
 * Grid layout manager with a flag that can veto vertical scrolling; the flag starts true, so it
 * acts as a plain grid until setScrollEnabled(false) is called.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager whose scrolling can be switched off, for grids laid out in full inside a
 * scrolling page.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so the flag can only remove vertical scrolling, never add it.
        return isScrollEnabled && super.canScrollVertically();
    }
}
