/*
 * Two sliders, each 0..60, start at the theme's left and top padding. A change is applied only in
 * onStopTrackingTouch, which copies the slider's value to both sides of its axis and fires a theme
 * change. refresh reloads both sliders after the theme was replaced elsewhere.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.base.R;
import com.free.hot.cache.ViewerController;

/**
 * Page margins of the reading theme: left and right, top and bottom (0 to 60 pixels). refresh()
 * shows the margins of the current theme again.
 */
public class MarginPage extends ScrollView implements SeekBar.OnSeekBarChangeListener {
    private static final int MAX = 60;
    private final ViewerController controller;
    private final SeekBar sideBar;
    private final SeekBar topBar;

    public MarginPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        LinearLayout col = PageRows.column(context);
        sideBar = PageRows.slider(col, context.getString(R.string.reader_margin_side), MAX,
                controller.setting.txtTheme.padding.left, this);
        topBar = PageRows.slider(col, context.getString(R.string.reader_margin_top), MAX,
                controller.setting.txtTheme.padding.top, this);
        addView(col);
    }

    public void refresh() {
        // Left and top stand for their pairs, so right and bottom are not read back.
        sideBar.setProgress(controller.setting.txtTheme.padding.left);
        topBar.setProgress(controller.setting.txtTheme.padding.top);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** Applied when the finger lifts, so the text is laid out once per change. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Any bar other than sideBar counts as topBar. For example, the side slider at 24 sets
        // both left and right to 24.
        if (seekBar == sideBar) {
            controller.setting.txtTheme.padding.left = seekBar.getProgress();
            controller.setting.txtTheme.padding.right = seekBar.getProgress();
        } else {
            controller.setting.txtTheme.padding.top = seekBar.getProgress();
            controller.setting.txtTheme.padding.bottom = seekBar.getProgress();
        }
        controller.fireChangeThemeEvent(null);
    }
}
