/*
 * Builds a column of choice and toggle rows over the app-wide DocSetting in
 * KJApplicationInfo.setting, loading it from storage on first use. Each callback calls setting()
 * again rather than using the object captured at build time, and every change is followed by
 * saveSetting. Orientation and screen-on use lookup arrays that map a row index to a stored value
 * and back. restoreDefaults replaces the common settings and the volume keys, saves, and rebuilds
 * the column so its rows show the new values.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.base.R;
import com.free.hot.core.cache.settings.CommonSettings;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.cache.settings.KeyboardSetting;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

/**
 * 更多设置: screen orientation, how long the screen stays on, the status bar, volume keys turning
 * pages, reopening at the last position and confirming quit, on the app's settings
 * (KJApplicationInfo.setting). Every change is saved at once; the restore button puts these
 * back to their defaults and leaves the page in restore mode.
 */
public class MoreOptionPage extends ScrollView {

    /**
     * The rows auto, portrait and landscape map to the orientation values 1, 2 and 3.
     */
    private static final int[] ORIENTATIONS = {1, 2, 3};
    /**
     * The rows system, 5 min, 30 min and always map to stored values 0, 2, 3 and 1, so the row
     * index is not the stored value: "always" is row 3 but is stored as 1.
     */
    private static final int[] SCREEN_ON_MODES = {0, 2, 3, 1};

    /** True once the defaults have been restored from this page. */
    public boolean restoreMode;

    public MoreOptionPage(Context context) {
        super(context);
        build();
    }

    /**
     * Filled lazily with a fresh DocSetting, into which stored settings are read when
     * BookDataManager has an instance, else plain defaults. Later calls return the same object.
     */
    private DocSetting setting() {
        if (KJApplicationInfo.setting == null) {
            // not loaded by the app's start: read what is stored
            DocSetting stored = new DocSetting();
            if (BookDataManager.getInstance() != null) {
                BookDataManager.getInstance().readSettings(stored);
            }
            KJApplicationInfo.setting = stored;
        }
        return KJApplicationInfo.setting;
    }

    private void changed() {
        KJApplicationInfo.saveSetting();
    }

    private void build() {
        // build runs again after a restore, so the old column must be removed first; a ScrollView
        // holds a single child.
        removeAllViews();
        final Context context = getContext();
        final DocSetting setting = setting();
        LinearLayout col = PageRows.column(context);

        PageRows.choice(col, context.getString(R.string.res_krs_screen),
                new String[]{context.getString(R.string.res_krs_auto), context.getString(R.string.res_krs_portrait),
                        context.getString(R.string.res_krs_landscape)},
                PageRows.indexOf(ORIENTATIONS, setting.common.orientation), new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        setting().common.orientation = ORIENTATIONS[index];
                        changed();
                    }
                });
        PageRows.choice(col, context.getString(R.string.res_krs_timer),
                new String[]{context.getString(R.string.res_krs_system), context.getString(R.string.res_krs_5min),
                        context.getString(R.string.res_krs_30min), context.getString(R.string.res_krs_always)},
                PageRows.indexOf(SCREEN_ON_MODES, setting.common.keepScreenOn), new PageRows.OnChoice() {
                    @Override
                    public void onChoice(int index) {
                        setting().common.keepScreenOn = SCREEN_ON_MODES[index];
                        changed();
                    }
                });
        // The row means "show the status bar", the inverse of full screen, so checking it calls
        // setFullScreen(false).
        PageRows.toggle(col, context.getString(R.string.res_krs_show_state), !setting.isFullScreen(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setting().setFullScreen(!isChecked);
                        changed();
                    }
                });
        // Only the text keys' volume-up binding decides the toggle's starting state.
        PageRows.toggle(col, context.getString(R.string.res_krs_voice_key), setting.txtKeys.volUpKey != 0,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        DocSetting s = setting();
                        // Checked gives the text and picture key sets the same mapping, volume up
                        // to page down and volume down to page up; unchecked sets all four to 0.
                        s.picKeys.volUpKey = s.txtKeys.volUpKey = isChecked ? KeyboardSetting.CMD_PAGE_DOWN : 0;
                        s.picKeys.volDownKey = s.txtKeys.volDownKey = isChecked ? KeyboardSetting.CMD_PAGE_UP : 0;
                        changed();
                    }
                });
        PageRows.toggle(col, context.getString(R.string.misc_setting_show_last_read), setting.common.showLastRead,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setting().common.showLastRead = isChecked;
                        changed();
                    }
                });
        PageRows.toggle(col, context.getString(R.string.misc_setting_quit_dialog), setting.common.showQuitDialog,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setting().common.showQuitDialog = isChecked;
                        changed();
                    }
                });

        Button restore = new Button(context);
        restore.setText(R.string.res_krs_restore);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreDefaults();
            }
        });
        col.addView(restore);
        addView(col);
    }

    /** Puts the settings of this page back to their defaults, saves them and shows them. */
    public void restoreDefaults() {
        DocSetting s = setting();
        // A new DocSetting supplies the default key values. Only the four volume-key fields are
        // copied, so other key bindings keep their current values.
        DocSetting defaults = new DocSetting();
        // A new CommonSettings resets every common field together, orientation, screen-on, last
        // read and the quit dialog included.
        s.common = new CommonSettings();
        s.txtKeys.volUpKey = defaults.txtKeys.volUpKey;
        s.txtKeys.volDownKey = defaults.txtKeys.volDownKey;
        s.picKeys.volUpKey = defaults.picKeys.volUpKey;
        s.picKeys.volDownKey = defaults.picKeys.volDownKey;
        // Set before saving and rebuilding, so the owner can check restoreMode afterwards.
        restoreMode = true;
        changed();
        // Without the rebuild, the rows would still show the choices made before the restore.
        build();
    }
}
