/*
 * Feeds a grid widget from a list of book items, inflating one icon-and-caption cell per item and
 * reusing recycled cells. The list can be swapped at any time. getItem returns the BookItem, so
 * the grid's click listener can look it up by position.
 */
package com.free.hot.novel.newversion.ui.bookcity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.novel.newversion.image.ImageLoader;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the operation grid: an icon and its caption. Taps are handled by the grid's item click
 * listener.
 */
public class OperationAdapter extends BaseAdapter {

    /**
     * Never null, because the constructor and changeBookList replace null with an empty list.
     */
    private List<BookItem> mList = new ArrayList<BookItem>();
    private final Activity mActivity;

    public OperationAdapter(List<BookItem> list, Activity activity) {
        mActivity = activity;
        changeBookList(list);
    }

    /** Replaces the items; the caller refreshes the grid. */
    public void changeBookList(List<BookItem> list) {
        // The given list is kept by reference, so later changes to it appear on the next refresh.
        mList = list == null ? new ArrayList<BookItem>() : list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BookItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the grid offers no recycled cell; the child views are looked up again
        // on every call because no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.book_city_item_operation, parent, false);
        }
        BookItem item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.bcm_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.bcm_item_name);
        name.setText(item.name);
        ImageLoader.loadDefault(icon, item.iconUrl);
        return convertView;
    }
}
