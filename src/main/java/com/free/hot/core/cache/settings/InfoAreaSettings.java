package com.free.hot.core.cache.settings;

/** The line of page information (title, progress, time, battery) drawn at the page edge. */
public class InfoAreaSettings {
    public int fontSize = 14;
    public boolean showBatteryIcon = true;
}
