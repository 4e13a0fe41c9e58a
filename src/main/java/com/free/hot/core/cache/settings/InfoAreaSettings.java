/*
 * Holds both the stored look of the info line (font size, battery icon) and its live contents
 * (battery, progress, title, time). The viewer can keep a copy through copyFrom and then call
 * isChanged, so it redraws only when something shown differs. Strings are compared with null-aware
 * equality.
 */
package com.free.hot.core.cache.settings;

/** The line of page information (title, progress, time, battery) drawn at the page edge. */
public class InfoAreaSettings {
    public int fontSize = 14;
    public boolean showBatteryIcon = true;

    // ---- what the info line shows now, kept by the viewer (not stored) ----
    private byte batteryLife = 100;
    private String positionInfo = "0.0%";
    private String title;
    private String time = "";

    public byte getBatteryLife() {
        return batteryLife;
    }

    public void setBatteryLife(byte life) {
        batteryLife = life;
    }

    /** Reading progress text, e.g. "12.5%". */
    public void setPositionInfo(String info) {
        // null is stored as an empty string, so getPercentString never returns null.
        positionInfo = info == null ? "" : info;
    }

    public String getPercentString() {
        return positionInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Gap between the info text and the page edge: the strip (twice the font size) less the text, halved. */
    public int getPadding() {
        return fontSize / 2;
    }

    /** The title cut to at most maxLetters characters, ending in "…" when cut. */
    public String getFittedText(int maxLetters) {
        // With no title, or no room, there is nothing to show.
        if (title == null || maxLetters <= 0) {
            return "";
        }
        if (title.length() <= maxLetters) {
            return title;
        }
        // Keeps maxLetters-1 characters plus the ellipsis, so the result is exactly maxLetters
        // long. Example: "Chapter One" with 5 gives "Chap…".
        return title.substring(0, maxLetters - 1) + "…";
    }

    public String getTime() {
        return time;
    }

    /** Takes the current time of day ("HH:mm"). */
    public void update() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device language is.
        time = String.format(java.util.Locale.US, "%02d:%02d", c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE));
    }

    /**
     * Copies only the live contents; the font size and icon flag stay as they are.
     */
    public void copyFrom(InfoAreaSettings other) {
        batteryLife = other.batteryLife;
        positionInfo = other.positionInfo;
        title = other.title;
        time = other.time;
    }

    /** Whether anything shown differs from other. */
    public boolean isChanged(InfoAreaSettings other) {
        // Like copyFrom, this ignores the stored settings and compares only what is shown.
        return batteryLife != other.batteryLife || !eq(positionInfo, other.positionInfo) || !eq(title, other.title)
                || !eq(time, other.time);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
