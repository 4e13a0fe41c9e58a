/*
 * Two choice rows for the tap actions and one slider for the tap interval, all writing straight
 * into the shared GestureSettings. The slider's ten positions, 0..9, map to 100..1000 ms in steps
 * of 100. The label under the slider is rewritten from the same value.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.GestureSettings;

/**
 * What a tap does on the sides of the page and in its middle, and how long a tap may last
 * (100 to 1000 ms). Choices are GestureSettings.ACTION_* in the order of
 * R.array.reader_gesture_actions.
 */
public class HitAreaPage extends ScrollView {
    private final ViewerController controller;

    public HitAreaPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        final GestureSettings g = controller.setting.gestures;
        String[] actions = context.getResources().getStringArray(R.array.reader_gesture_actions);
        LinearLayout col = PageRows.column(context);
        PageRows.choice(col, context.getString(R.string.reader_hit_side), actions, g.click,
                new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        g.click = index;
                    }
                });
        PageRows.choice(col, context.getString(R.string.reader_hit_middle), actions, g.showMenu,
                new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        g.showMenu = index;
                    }
                });
        // The label is added to the column after the slider, so it sits below it.
        final TextView interval = new TextView(context);
        interval.setText(context.getString(R.string.reader_hit_interval_value, g.clickInterval));
        PageRows.slider(col, context.getString(R.string.reader_hit_interval), 9,
                Math.max(0, Math.min(9, g.clickInterval / 100 - 1)), new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user moves write, so a programmatic setProgress leaves the stored
                        // interval unchanged.
                        if (fromUser) {
                            // Converts a position to ms: 0 gives 100 and 9 gives 1000. Once the
                            // user moves the slider, a stored value off the 100 grid is replaced
                            // by a grid value.
                            g.clickInterval = (progress + 1) * 100;
                            interval.setText(getContext().getString(R.string.reader_hit_interval_value,
                                    g.clickInterval));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        col.addView(interval);
        addView(col);
    }
}
