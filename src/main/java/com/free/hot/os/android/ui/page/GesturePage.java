/*
 * Four choice rows and one toggle, bound straight to the shared GestureSettings object. Each
 * callback writes the picked index into its field, so the position in the actions array is the
 * stored action and the array's order must match the ACTION_ constants. Nothing here saves or
 * fires an event; the values live in controller.setting until something else stores them.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.GestureSettings;

/**
 * What the swipes on the reading page do: left-right, top-bottom, down the left and the right
 * edge, and whether two fingers zoom. Choices are GestureSettings.ACTION_* in the order of
 * R.array.reader_gesture_actions.
 */
public class GesturePage extends ScrollView {
    private final ViewerController controller;

    public GesturePage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        // Final so the anonymous callbacks write into the same object the reader holds.
        final GestureSettings g = controller.setting.gestures;
        String[] actions = context.getResources().getStringArray(R.array.reader_gesture_actions);
        LinearLayout col = PageRows.column(context);
        // The field's current value is passed as the selected row, so the stored value and the row
        // index are the same number.
        PageRows.choice(col, context.getString(R.string.reader_gesture_l2r), actions, g.l2r,
                new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        g.l2r = index;
                    }
                });
        PageRows.choice(col, context.getString(R.string.reader_gesture_t2b), actions, g.t2b,
                new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        g.t2b = index;
                    }
                });
        // The left-edge row writes lt2lb and the right-edge row writes rt2rb.
        PageRows.choice(col, context.getString(R.string.reader_gesture_left_edge), actions, g.lt2lb,
                new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        g.lt2lb = index;
                    }
                });
        PageRows.choice(col, context.getString(R.string.reader_gesture_right_edge), actions, g.rt2rb,
                new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        g.rt2rb = index;
                    }
                });
        PageRows.toggle(col, context.getString(R.string.reader_gesture_zoom), g.multiPointZoom,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The zoom toggle writes the boolean directly, with no save or event.
                        g.multiPointZoom = isChecked;
                    }
                });
        addView(col);
    }
}
