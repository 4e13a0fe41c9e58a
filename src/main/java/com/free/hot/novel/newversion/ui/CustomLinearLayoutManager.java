/*
 * Linear layout manager, vertical through the one-argument constructor, with a flag that can veto
 * vertical scrolling; it starts enabled.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be switched off, for lists laid out in full
 * inside a scrolling page.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so disabling stops the list from scrolling on its own.
        return isScrollEnabled && super.canScrollVertically();
    }
}
