/*
 * Shows each entry of a BaseRecyclerAdapter list as a full BookListPage view built from the stored
 * Activity. Creating and binding rows both go through createHolder and bindHolder, and the binding
 * itself is left entirely to the base class.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.ui.BookListPage;

public class BookListAdapter2 extends BaseRecyclerAdapter {

    Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookListHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BookListAdapter2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every call builds a new BookListPage and ignores viewType, so all rows use one kind of
     * holder.
     */
    public BookListHolder createHolder(ViewGroup parent, int viewType) {
        BookListPage page = new BookListPage(activity);
        return new BookListHolder(page);
    }


    public void bindHolder(BookListHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * The page is passed in as the item view, so the cast in the constructor succeeds for every
     * holder made by createHolder.
     */
    class BookListHolder extends RecyclerView.ViewHolder {
        BookListPage page;

        public BookListHolder(View itemView) {
            super(itemView);
            page = (BookListPage)itemView;
        }


    }


}
