/*
 * A ListView that listens to its own scrolling and reports only changes of its top state to the
 * ScrollListener. atTop holds the last reported state, so repeated scrolls that stay at the top,
 * or stay away from it, make no calls.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.free.hot.os.android.util.ScrollListener;

/** The list of the legacy bookshelf; tells its ScrollListener when it reaches or leaves its top. */
public class BookShelfListView extends ListView implements AbsListView.OnScrollListener {
    private ScrollListener scrollListener;
    /**
     * True at start, so no reach-top call comes before the list has first left the top.
     */
    private boolean atTop = true;

    public BookShelfListView(Context context) {
        this(context, null);
    }

    public BookShelfListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first row must be visible with its top at or below the top padding; an empty list
        // counts as at the top.
        boolean top = firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
        if (top != atTop) {
            atTop = top;
            if (scrollListener != null) {
                if (top) {
                    scrollListener.onReachTop();
                } else {
                    scrollListener.onLeaveTop();
                }
            }
        }
    }
}
