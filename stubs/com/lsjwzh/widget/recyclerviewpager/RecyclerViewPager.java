/*
 * Stand-in for RecyclerViewPager by lsjwzh (com.lsjwzh.widget.recyclerviewpager), written for
 * this project because no registry serves that library. Only the members this project calls
 * are here.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A RecyclerView that moves one page at a time: after a drag or fling it settles with the
 * nearest item filling the view, like a ViewPager. An item that brings no layout params of its own
 * fills the view, as the library makes its pages.
 */
public class RecyclerViewPager extends RecyclerView {

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This stub pages with the support library's PagerSnapHelper. The lsjwzh library snaps
        // through its own fling and scroll handling, and that handling's settings are not here.
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
