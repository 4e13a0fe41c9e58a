/*
 * A five-column grid of colour swatches. A tap writes the chosen colour into the text theme's
 * background, turns the background image off and fires a theme change on the controller.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.DisplayStyle;

/**
 * Background colour of the reading page: a tap paints the page with the colour (no image).
 */
public class BackgroundPage extends GridView implements AdapterView.OnItemClickListener {
    /**
     * Ten swatches fill two rows of five; the first and the ninth take the day and night defaults
     * from DisplayStyle.
     */
    private static final int[] COLORS = {
            DisplayStyle.DAY_BKG_COLOR, 0xFFFFFFFF, 0xFFE9E4D4, 0xFFCCE8CF, 0xFFDCE2F1,
            0xFFF6E6E6, 0xFFD9D9D9, 0xFF3A3A3A, DisplayStyle.NIGHT_BKG_COLOR, 0xFF0F1A24};

    private final ViewerController controller;

    public BackgroundPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        setNumColumns(5);
        // The same 8 dp gap spaces the columns, the rows and the grid's edges.
        int gap = PageRows.dp(context, 8);
        setHorizontalSpacing(gap);
        setVerticalSpacing(gap);
        setPadding(gap, gap, gap, gap);
        setOnItemClickListener(this);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                return Integer.valueOf(COLORS[position]);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, but every bind sets the height and colour again, so a
                // reused view never keeps a stale colour.
                View v = convertView != null ? convertView : new View(parent.getContext());
                v.setMinimumHeight(PageRows.dp(parent.getContext(), 40));
                v.setBackgroundColor(COLORS[position]);
                return v;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        controller.setting.txtTheme.background.color = COLORS[position];
        // Clearing useImage lets the colour show instead of any background image chosen earlier.
        controller.setting.txtTheme.background.useImage = false;
        // Fired only after both fields are set, so listeners see the colour and the image flag
        // together.
        controller.fireChangeThemeEvent(null);
    }
}
