package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.base.R;
import com.free.hot.cache.ViewerController;

/**
 * The app's own plugins (PDF reading, comic reading), each switched on or off in the setting.
 */
public class OfficialPluginPage extends ScrollView {
    private final ViewerController controller;

    public OfficialPluginPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        LinearLayout col = PageRows.column(context);
        PageRows.toggle(col, context.getString(R.string.reader_plugin_pdf), controller.setting.plugins.pdf,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        OfficialPluginPage.this.controller.setting.plugins.pdf = isChecked;
                    }
                });
        PageRows.toggle(col, context.getString(R.string.reader_plugin_comic), controller.setting.plugins.comic,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        OfficialPluginPage.this.controller.setting.plugins.comic = isChecked;
                    }
                });
        addView(col);
    }
}
