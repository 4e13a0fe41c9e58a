/*
 * ListView of setting rows that copies the given items at construction and measures to its full
 * height, so it can sit inside a scrolling settings page; each row shows only the item's title.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.novel.newversion.ui.assist.SettingItemPageTO;
import com.ikan.novel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of setting rows, one per SettingItemPageTO, shown at full height inside the settings
 * page; taps go to the listener set with setOnItemClickListener.
 */
public class SettingItemPage extends ListView {

    private final List<SettingItemPageTO> mItems = new ArrayList<SettingItemPageTO>();

    public SettingItemPage(Context context, AttributeSet attrs, List<SettingItemPageTO> items) {
        super(context, attrs);
        // Null items give an empty list; the items are copied, so later changes to the caller's
        // list do not show here.
        if (items != null) {
            mItems.addAll(items);
        }
        setAdapter(new ItemAdapter());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same full-height measuring as the grid views: MAX_VALUE >> 2 is the largest size a
        // MeasureSpec holds, and AT_MOST lets the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public SettingItemPageTO getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; mItems is only filled in the constructor, so positions stay
            // fixed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused; only the title is rewritten on a recycled
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.nv_item_setting, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.nv_item_setting_title);
            title.setText(getItem(position).title);
            return convertView;
        }
    }
}
