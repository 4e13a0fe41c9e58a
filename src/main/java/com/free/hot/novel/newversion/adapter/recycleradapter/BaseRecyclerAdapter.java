/*
 * Keeps its own item list and reports each change through the narrowest notify call, so subclasses
 * only create and bind holders. The row tap handler is attached at bind time and reads the
 * holder's position when tapped, so rows shifted by inserts still report the right index.
 */
package com.free.hot.novel.newversion.adapter.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses that call super.onBindViewHolder get the
 * row tap reported to the OnItemClickListener with the row's current position.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Reachable only through getItem and the add and clear methods, so every change is paired with
     * a notify.
     */
    private final List<T> mItems = new ArrayList<T>();

    private OnItemClickListener<VH> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<VH> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // If no listener is set at bind time, no click handler is attached; a listener set later
        // applies only to rows bound after that.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time, not at bind time: after add(0, x), a row
                    // bound at 2 reports 3. NO_POSITION is skipped.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, pos, holder);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void add(T item) {
        mItems.add(item);
        // An appended item sits at the old size; adding to 2 items notifies index 2.
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Position must lie from 0 to the current size; otherwise ArrayList throws
     * IndexOutOfBoundsException before any notify.
     */
    public void add(int position, T item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void addAll(Collection<? extends T> items) {
        // A null collection is ignored; an empty one notifies a range of zero items.
        if (items == null) {
            return;
        }
        // The start index is taken before addAll: with 4 items and 3 added, indices 4 to 6 are
        // notified.
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        mItems.clear();
        // A full refresh, since every row is gone.
        notifyDataSetChanged();
    }
}
