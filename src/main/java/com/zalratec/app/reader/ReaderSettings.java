/*
 * Reads and writes reader preferences through the shared PrefsHelper store, one key per setting.
 * When nothing is stored, the getters return -1 for auto-buy, spacing, font progress and
 * brightness, 2 for the page-turn style, and true for the guide flag.
 */
package com.zalratec.app.reader;

import com.zh.base.thread.PrefsHelper;

public class ReaderSettings {

    /**
     * ChapterReader treats only a stored value of 1 as auto-buy on. The default -1 and any other
     * value mean off.
     */
    public static int getAutoBuyChapter() {
        return PrefsHelper.getInstance().getInt("READER_SYSTEM_AUTO_BUY_CHAPTER", -1);
    }

    public static void setAutoBuyChapter(int autoBuyChapter) {
        PrefsHelper.getInstance().putInt("READER_SYSTEM_AUTO_BUY_CHAPTER", autoBuyChapter);
    }

    public static void setSpace(int space) {
        PrefsHelper.getInstance().putInt("READER_SYSTEM_SPACE", space);
    }

    public static int getSpace() {
        return PrefsHelper.getInstance().getInt("READER_SYSTEM_SPACE", -1);
    }

    public static void setTurnPageStyle(int turnPageStyle) {
        PrefsHelper.getInstance().putInt("READER_SYSTEM_TRUN_PAGE_STYLE", turnPageStyle);
    }

    public static int getTurnPageStyle() {
        return PrefsHelper.getInstance().getInt("READER_SYSTEM_TRUN_PAGE_STYLE", 2);
    }

    public static void setFontSeekbarProgress(int progress) {
        PrefsHelper.getInstance().putInt("READER_SYSTEM_FONT_SEEKBAR_PROGRESS", progress);
    }

    public static int getFontSeekbarProgress() {
        return PrefsHelper.getInstance().getInt("READER_SYSTEM_FONT_SEEKBAR_PROGRESS", -1);
    }

    public static void setBrightnessProgress(int progress) {
        PrefsHelper.getInstance().putInt("READER_SYSTEM_BRIGHTNESS_PROGRESS", progress);
    }

    public static int getBrightnessProgress() {
        return PrefsHelper.getInstance().getInt("READER_SYSTEM_BRIGHTNESS_PROGRESS", -1);
    }

    /**
     * Returns true until markGuideShown has run once, and false after that.
     */
    public static boolean isFirstIntoGuide() {
        return PrefsHelper.getInstance().getBoolean("READER_GUIDE_FIRST_INTO", true);
    }

    public static void markGuideShown() {
        PrefsHelper.getInstance().putBoolean("READER_GUIDE_FIRST_INTO", false);
    }
}
