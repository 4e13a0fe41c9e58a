/*
 * Holds the views of one read-history row, looked up once when the holder is made so binding only
 * sets their contents.
 */
package com.free.hot.novel.newversion.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ikan.novel.R;

/**
 * Row of the read history list: book name, last read time and the chapter reached.
 */
public class ReadingHistoryViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    public TextView bookName;
    public TextView readTime;
    public TextView chapterName;

    public ReadingHistoryViewHolder(View itemView) {
        super(itemView);
        // Each id must exist in the row layout; findViewById returns null for a missing one, and
        // binding that field then fails.
        itemLayout = itemView.findViewById(R.id.nv_item_rh_layout);
        bookName = (TextView) itemView.findViewById(R.id.nv_item_rh_name);
        readTime = (TextView) itemView.findViewById(R.id.nv_item_rh_time);
        chapterName = (TextView) itemView.findViewById(R.id.nv_item_rh_chapter);
    }
}
