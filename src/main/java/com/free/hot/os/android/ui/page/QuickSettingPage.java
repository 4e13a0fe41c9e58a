package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.base.R;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.cache.settings.TextFormat;

/**
 * Quick settings of the text: brightness (2 to 100, sent as a brightness QuickAdjustEvent, type 1,
 * as the reading frame handles it) and font size (applied with changeFont when the finger lifts).
 */
public class QuickSettingPage extends ScrollView implements SeekBar.OnSeekBarChangeListener {
    private final ViewerController controller;
    private final QuickAdjustEvent quickAdjustEvent;
    private final SeekBar brightnessBar;
    private final SeekBar fontBar;

    public QuickSettingPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        quickAdjustEvent = new QuickAdjustEvent(controller, 1);
        quickAdjustEvent.effect = 49;
        LinearLayout col = PageRows.column(context);
        int light = controller.setting.common.screenLight;
        brightnessBar = PageRows.slider(col, context.getString(R.string.reader_quick_brightness), 98,
                light < 2 ? 48 : light - 2, this);
        fontBar = PageRows.slider(col, context.getString(R.string.reader_font_size),
                DocSetting.ProgressBounds.max - DocSetting.ProgressBounds.min,
                controller.setting.txtTheme.font.size - DocSetting.ProgressBounds.min, this);
        addView(col);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar == brightnessBar) {
            quickAdjustEvent.type = 1;
            quickAdjustEvent.finished = false;
            quickAdjustEvent.value = progress + 2;
            controller.fireQuickAdjustment(quickAdjustEvent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == brightnessBar) {
            quickAdjustEvent.finished = true;
            controller.fireQuickAdjustment(quickAdjustEvent);
        } else if (seekBar == fontBar) {
            TextFormat nf = controller.setting.txtTheme.font.clone();
            nf.size = seekBar.getProgress() + DocSetting.ProgressBounds.min;
            controller.changeFont(nf);
        }
    }
}
