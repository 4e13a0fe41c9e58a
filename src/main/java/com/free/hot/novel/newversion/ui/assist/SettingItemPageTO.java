/*
 * Holds one settings row's title, set by the constructor.
 */
package com.free.hot.novel.newversion.ui.assist;

/**
 * One row of a settings group: its title.
 */
public class SettingItemPageTO {

    public String title;

    public SettingItemPageTO(String title) {
        this.title = title;
    }
}
