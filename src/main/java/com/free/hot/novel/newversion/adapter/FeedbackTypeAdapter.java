/*
 * Backs an adapter view of feedback categories in which the selected entry is highlighted.
 * Selection lives on each FeedbackType's own selected flag. setSelectedItem sets those flags by id
 * and rebinds, getView reads them to choose the background and text color, and getSelectedItem
 * scans the flags for the first selected entry.
 */
package com.free.hot.novel.newversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.model.FeedbackType;
import com.ikan.novel.R;

import java.util.List;

public class FeedbackTypeAdapter extends ArrayAdapter<FeedbackType> {

    private LayoutInflater inflater;

    public FeedbackTypeAdapter(Context context, List<FeedbackType> typeList) {
        super(context, 0, typeList);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused; only a null one causes a new row to be inflated, with
        // a null parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nv_feedback_type_item, null);
        }
        TextView typeText = (TextView) convertView.findViewById(R.id.nv_type_name);
        FeedbackType item = getItem(position);
        typeText.setText(item.getName());
        if (item.isSelected()) {
            typeText.setBackgroundResource(R.drawable.bg_feedback_type_selected);
            typeText.setTextColor(getContext().getResources().getColor(R.color.main_theme));
        } else {
            typeText.setBackgroundResource(R.drawable.bg_feedback_type_normal);
            typeText.setTextColor(getContext().getResources().getColor(R.color.feedback_text_color));
        }
        return convertView;
    }

    /**
     * A null argument changes nothing. Otherwise every item whose id equals the given one is
     * selected and every other item is cleared, so two entries sharing an id would both be
     * highlighted.
     */
    public void setSelectedItem(FeedbackType type) {
        if (type != null) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                FeedbackType item = getItem(i);
                item.setSelected(item.getId() == type.getId());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first selected item in list order, or null when none is selected or the list is
     * empty.
     */
    public FeedbackType getSelectedItem() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            FeedbackType item = getItem(i);
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }


}
