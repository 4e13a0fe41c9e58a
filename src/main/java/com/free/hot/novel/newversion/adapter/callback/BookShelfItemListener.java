/*
 * Callback through which the bookshelf adapters report row events to their owner. Each call
 * carries the adapter, the holder and the position, so one listener can serve both the list and
 * the grid layout.
 */
package com.free.hot.novel.newversion.adapter.callback;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Taps on the rows of the bookshelf adapters (list and grid).
 */
public interface BookShelfItemListener {

    /** A book row was checked or unchecked in edit mode. */
    void onItemCheckedChanged(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, boolean selected);

    /**
     * A plain tap on a book row.
     */
    void onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position);

    /**
     * A long press on a book row.
     */
    void onItemLongClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position);

    /** An ad row was tapped; viewGroup is the row's cover view. */
    void onAdClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position, ViewGroup viewGroup);
}
