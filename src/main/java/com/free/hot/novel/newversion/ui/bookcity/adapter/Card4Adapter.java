/*
 * Binds a list of book items to RecyclerView cells inflated from a layout resource. It loads the
 * cover, sets the name and author text, and sends each tap to the book-city dispatcher. Subclasses
 * pass their own layout through the protected constructor and extend the binding. They share the
 * holder, which looks up the cover, name, author and optional summary views by id.
 */
package com.free.hot.novel.newversion.ui.bookcity.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;

import java.util.List;

/**
 * Grid cells of the Card4 module: cover, name and author; a tap opens the book.
 */
public class Card4Adapter extends RecyclerView.Adapter<Card4Adapter.Holder> {

    /**
     * Shared with subclasses, which read the item at the same position; the list is held by
     * reference, so outside changes need an adapter notify call.
     */
    protected final List<BookItem> mList;
    private final Activity mActivity;
    /**
     * Layout resource inflated for every cell; it must contain the cover, name and author ids the
     * Holder looks up.
     */
    private final int layout;

    public Card4Adapter(List<BookItem> list, Activity activity) {
        this(list, activity, R.layout.book_city_item_card4);
    }

    /** Cells of the given layout, with the cover, name and author views of the card4 cell. */
    protected Card4Adapter(List<BookItem> list, Activity activity, int layout) {
        mList = list;
        mActivity = activity;
        this.layout = layout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the RecyclerView can add the cell
        // itself with the parent's layout params.
        View v = LayoutInflater.from(mActivity).inflate(layout, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BookItem item = mList.get(position);
        holder.cover.load(item.iconUrl);
        holder.name.setText(item.name);
        holder.author.setText(item.author);
        // A fresh listener on every bind captures this position's item, so a recycled cell never
        // opens the book it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookCityOnClickDispatcher.dispatch(mActivity, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        BookView cover;
        TextView name;
        TextView author;
        /** the summary, in layouts that have one */
        TextView desc;

        Holder(View itemView) {
            super(itemView);
            cover = (BookView) itemView.findViewById(R.id.bcm_item_cover);
            name = (TextView) itemView.findViewById(R.id.bcm_item_name);
            author = (TextView) itemView.findViewById(R.id.bcm_item_author);
            // findViewById returns null when the layout has no such view, so desc is null for the
            // card4 cell.
            desc = (TextView) itemView.findViewById(R.id.bcm_item_desc);
        }
    }
}
