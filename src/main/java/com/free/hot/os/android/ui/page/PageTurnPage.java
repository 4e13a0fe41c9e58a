package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.base.R;
import com.free.hot.cache.ViewerController;

/**
 * How a text page turns (none, slide, curl, fade: AnimationEffect types in the order of
 * R.array.reader_page_turn_effects), how fast, and whether a sound plays.
 */
public class PageTurnPage extends ScrollView {
    private static final int[] DURATIONS = {200, 400, 600, 800};
    private final ViewerController controller;

    public PageTurnPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        LinearLayout col = PageRows.column(context);
        PageRows.choice(col, context.getString(R.string.reader_page_turn_effect),
                context.getResources().getStringArray(R.array.reader_page_turn_effects),
                controller.setting.fx.txtPage.type, new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        PageTurnPage.this.controller.setting.fx.setTxtPageFx(index);
                    }
                });
        PageRows.choice(col, context.getString(R.string.reader_page_turn_speed),
                context.getResources().getStringArray(R.array.reader_page_turn_speeds),
                PageRows.indexOf(DURATIONS, controller.setting.fx.txtPage.duration), new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        PageTurnPage.this.controller.setting.fx.setDuration(DURATIONS[index]);
                    }
                });
        PageRows.toggle(col, context.getString(R.string.reader_page_turn_sound), controller.setting.fx.soundFx,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PageTurnPage.this.controller.setting.fx.soundFx = isChecked;
                    }
                });
        addView(col);
    }
}
