/*
 * Holds the stored settings that apply to every document type, with their defaults. readingMode
 * uses the same codes as DocSetting's READING_MODE_DAY (0) and READING_MODE_NIGHT (1).
 */
package com.free.hot.core.cache.settings;

/** Settings shared by every document type: screen, saving, default tools, day/night reading mode. */
public class CommonSettings {
    /** 1 = full screen, 2 = with the status bar. */
    public int screenMode = 1;
    /** 1 = follow the sensor, 2 = portrait, 3 = landscape. */
    public int orientation = 1;
    /** Minutes the screen stays on while reading; 0 = system timeout, -1 = always on. */
    public int keepScreenOn = 0;
    /** Screen brightness in percent, -1 = follow the system. */
    public int screenLight = -1;
    /**
     * Holds the interval for automatic saving, in seconds.
     */
    public int autoSaveSecs = 60;
    public boolean showLastRead = true;
    public boolean showSysCaption = false;
    public boolean showQuitDialog = true;
    public String txtDefTool = "";
    public String picDefTool = "";
    /** 0 = day, 1 = night. */
    public int readingMode = 0;
    public int readingCache = 0;
}
