package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.base.R;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of reading themes: item 0 is the theme in use, then the day and the night theme, then
 * the themes kept in the store. Each cell shows the theme's colours; item.data is its DisplayStyle.
 */
public class ThemePage extends GridView {
    private final List<BookItem> items = new ArrayList<>();
    private final ThemeAdapter adapter = new ThemeAdapter();
    private AndroidKJViewer viewer;

    public ThemePage(Context context) {
        super(context);
        setNumColumns(4);
        setGravity(Gravity.CENTER);
        setAdapter(adapter);
    }

    public void bindViewer(AndroidKJViewer viewer) {
        this.viewer = viewer;
        refresh();
    }

    public List<BookItem> getDataModel() {
        return items;
    }

    /** Reads the themes again from the viewer's settings and the store. */
    public void refresh() {
        items.clear();
        DocSetting setting = viewer != null ? viewer.setting : null;
        if (setting != null) {
            items.add(item(setting.txtTheme, getContext().getString(R.string.store_theme_current), 0, setting));
            items.add(item(setting.dayTheme, getContext().getString(R.string.store_theme_day), 1, setting));
            items.add(item(setting.nightTheme, getContext().getString(R.string.store_theme_night), 1, setting));
        }
        BookDataManager store = BookDataManager.getInstance();
        if (store != null) {
            int n = 1;
            for (DisplayStyle style : store.getThemes()) {
                String name = style.name != null ? style.name : getContext().getString(R.string.store_theme_saved, n);
                items.add(item(style, name, 2, setting));
                n++;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static BookItem item(DisplayStyle style, String title, int type, DocSetting setting) {
        BookItem item = new BookItem();
        item.title = title;
        item.type = type;
        item.data = style;
        // the stored theme now in use (the setting keeps its id in the reading theme)
        item.selected = type == 2 && setting != null && style.id == setting.txtTheme.id;
        return item;
    }

    private class ThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int size = (int) (56 * parent.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setGravity(Gravity.CENTER);
            BookItem item = items.get(position);
            DisplayStyle style = (DisplayStyle) item.data;
            cell.setText(item.title);
            cell.setBackgroundColor(style.background.color);
            cell.setTextColor(style.font.color);
            cell.setTypeface(null, item.selected ? Typeface.BOLD : Typeface.NORMAL);
            return cell;
        }
    }
}
