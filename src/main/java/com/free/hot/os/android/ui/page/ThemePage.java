package com.free.hot.os.android.ui.page;

/** The page of reading themes. */
public class ThemePage {
    /** Row id (THEME table) of the theme last chosen; -1 for none. Kept in the settings. */
    public static long selectedThemeId = -1;
}
