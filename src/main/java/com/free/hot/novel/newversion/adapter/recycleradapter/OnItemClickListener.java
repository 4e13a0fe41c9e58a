/*
 * Callback for a row tap, given the tapped view, the row's current adapter position and its
 * holder.
 */
package com.free.hot.novel.newversion.adapter.recycleradapter;

import android.view.View;

/**
 * Tap on one row of a BaseRecyclerAdapter.
 */
public interface OnItemClickListener<VH> {
    void onItemClick(View v, int position, VH holder);
}
