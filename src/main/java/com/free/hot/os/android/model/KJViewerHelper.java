/*
 * Turns reader panel choices into changes on an AndroidKJViewer and its settings, then refreshes
 * the frame so the change shows. Each command returns early when the viewer or something it needs
 * is missing.
 */
package com.free.hot.os.android.model;

import android.app.Activity;

import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.page.ThemePage;
import com.free.hot.os.android.ui.uicontrols.BookItem;

import java.util.List;

/**
 * Reader commands given from the bottom bar's panels and the "more settings" screen.
 */
public final class KJViewerHelper {

    private KJViewerHelper() {
    }

    /**
     * Page model 1 turns pages by dragging them (the drag tool, with the curl); model 0 turns them
     * with a tap and the animation set in setting.fx (the pan tool).
     */
    public static void onCmd_ChoosePageModel(AndroidKJViewer viewer, int model) {
        if (viewer == null || viewer.doc == null) {
            return;
        }
        // Any model other than 0, not only 1, gets the same treatment as 1.
        viewer.changePageMode(model == 0);
        if (viewer.frame != null) {
            viewer.frame.refresh();
        }
    }

    /** The charset chooser, shown over the given activity. */
    public static void onCmd_ChooseCharsetNew(AndroidKJViewer viewer, Activity activity) {
        if (viewer == null) {
            return;
        }
        // For an open document of type 1 the viewer first returns to normal mode. In selection
        // mode the chooser is not shown at all.
        if (viewer.isOpen() && viewer.getDocType() == 1) {
            if (viewer.isSelectionMode()) {
                return;
            }
            viewer.setNormalMode();
        }
        DialogHelper.showCharsetDialog(activity, viewer);
    }

    /**
     * Applies the theme at position of the theme page: the day or night theme also switches the
     * reading mode, a saved theme reads in day mode. Item 0 (the theme in use) changes nothing.
     */
    public static void onCmd_ThemeSettingNew(AndroidKJViewer viewer, ThemePage page, int position) {
        if (viewer == null || viewer.setting == null || page == null) {
            return;
        }
        List<BookItem> items = page.getDataModel();
        // Position 0 and out-of-range positions are ignored. Each item's data must hold a
        // DisplayStyle, or the cast below fails.
        if (position < 1 || position >= items.size()) {
            return;
        }
        DisplayStyle style = (DisplayStyle) items.get(position).data;
        if (style == null) {
            return;
        }
        // The night theme is found by identity (==), not by equality, so a clone of it reads in
        // day mode.
        int mode = style == viewer.setting.nightTheme ? 1 : 0;
        // Saved only when switching into night from another mode, so choosing night again does not
        // overwrite the saved day look with the night one.
        if (mode == 1 && viewer.setting.common.readingMode != 1) {
            // the day look is kept to come back to, as the day/night switch does
            viewer.setting.dayTheme = viewer.setting.txtTheme.clone();
        }
        viewer.setting.common.readingMode = mode;
        // Applies a clone, not the page's own style object.
        viewer.setting.applyStyle(style.clone(), false);
        viewer.setting.txtTheme.id = style.id;
        viewer.fireChangeThemeEvent(null);
        if (viewer.frame != null) {
            viewer.frame.refresh();
        }
        page.refresh();
    }
}
