/*
 * Reuses the card4 binding with the row layout and additionally writes each item's description
 * into the summary view.
 */
package com.free.hot.novel.newversion.ui.bookcity.adapter;

import android.app.Activity;

import com.ikan.novel.R;
import com.zh.base.module.BookItem;

import java.util.List;

/**
 * The book rows of the hot-gossip list: cover, name, author and summary; a tap opens the item.
 */
public class HotGossipAdapter extends Card4Adapter {

    public HotGossipAdapter(List<BookItem> list, Activity activity) {
        super(list, activity, R.layout.book_city_item_row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind, so a row keeps the cover, name, author and tap handling and
        // gains the description.
        holder.desc.setText(mList.get(position).description);
    }
}
