/*
 * Builds three stepper rows, each starting at the theme's current value. Every step clones the
 * theme's current TextFormat, not the one read at build time. It changes one clamped field, passes
 * the copy to changeFont and returns the new value as the text the row shows.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.cache.settings.TextFormat;

/**
 * Font size, line spacing and character spacing of the reading text; each step is applied at once
 * through the controller's changeFont.
 */
public class FontSettingPage extends ScrollView {
    private final ViewerController controller;

    public FontSettingPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        LinearLayout col = PageRows.column(context);
        TextFormat f = controller.setting.txtTheme.font;
        PageRows.stepper(col, context.getString(R.string.reader_font_size), String.valueOf(f.size),
                new PageRows.OnStep() {
                    @Override
                    public String onStep(int delta) {
                        // Reading controller.setting again picks up changes made since
                        // construction by changeFont or other pages.
                        TextFormat nf = FontSettingPage.this.controller.setting.txtTheme.font.clone();
                        // Size moves by 2 per step within ProgressBounds; for example, 20 plus one
                        // step gives 22 unless that passes max.
                        nf.size = Math.max(DocSetting.ProgressBounds.min,
                                Math.min(DocSetting.ProgressBounds.max, nf.size + delta * 2));
                        FontSettingPage.this.controller.changeFont(nf);
                        return String.valueOf(nf.size);
                    }
                });
        PageRows.stepper(col, context.getString(R.string.reader_line_spacing), String.valueOf(f.rowGap),
                new PageRows.OnStep() {
                    @Override
                    public String onStep(int delta) {
                        TextFormat nf = FontSettingPage.this.controller.setting.txtTheme.font.clone();
                        // Line spacing moves by 2 per step within 0..40; 38 plus one step gives
                        // 40, and a further step stays at 40.
                        nf.rowGap = Math.max(0, Math.min(40, nf.rowGap + delta * 2));
                        FontSettingPage.this.controller.changeFont(nf);
                        return String.valueOf(nf.rowGap);
                    }
                });
        PageRows.stepper(col, context.getString(R.string.reader_char_spacing), String.valueOf(f.colGap),
                new PageRows.OnStep() {
                    @Override
                    public String onStep(int delta) {
                        TextFormat nf = FontSettingPage.this.controller.setting.txtTheme.font.clone();
                        // Character spacing moves by 1 per step within 0..20.
                        nf.colGap = Math.max(0, Math.min(20, nf.colGap + delta));
                        FontSettingPage.this.controller.changeFont(nf);
                        return String.valueOf(nf.colGap);
                    }
                });
        addView(col);
    }
}
