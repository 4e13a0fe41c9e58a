/*
 * Holds a reading theme built from cloneable parts (background, font, link and selection colours,
 * padding, mode switch) plus its light and palette. The int constructor builds the default day (1)
 * or night (0) theme through resetBackground. assign copies every part of another theme so the two
 * never share mutable objects, and it leaves id alone. clone copies id first and then relies on
 * assign. Here 1 means day, while DocSetting's reading mode uses 1 for night.
 */
package com.free.hot.core.cache.settings;

/** A reading theme: background, font, colours, padding and the screen light that goes with it. */
public class DisplayStyle implements Cloneable {
    /** Day background and text colours, used by {@link #resetBackground(int)}. */
    public static final int DAY_BKG_COLOR = 0xFFF5F0E1;
    public static final int DAY_TEXT_COLOR = 0xFF333333;
    /** Night background and text colours. */
    public static final int NIGHT_BKG_COLOR = 0xFF1E1E1E;
    public static final int NIGHT_TEXT_COLOR = 0xFF7A7A7A;
    /**
     * Drawables of the built-in backgrounds ("#n" is element n-1). No background pictures ship
     * with this tree, so there are none.
     */
    public static final int[] backgroundImageIds = {};

    /**
     * Four edge insets. The shallow clone is a full copy because every field is an int.
     */
    public static class Padding implements Cloneable {
        public int left;
        public int top;
        public int right;
        public int bottom;

        @Override
        public Padding clone() {
            try {
                return (Padding) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Row id in the THEME table; 0 or less for a theme not stored there. The reading theme keeps the id of the stored theme it was taken from. */
    public long id = 0;
    public String name;
    /**
     * Each part is its own object. assign replaces it with a clone and never shares it.
     */
    public PageInfo background = new PageInfo();
    public TextFormat font = new TextFormat();
    public LinkColors linkColors = new LinkColors();
    public SelectionColors selectionColors = new SelectionColors();
    public Padding padding = new Padding();
    /** Screen brightness in percent for this theme, -1 = follow the system. */
    public int screenLight = -1;

    /** Colours offered by the colour chooser of this theme; carried over when day and night switch. */
    public int[] palette;
    /** Picking this theme switches the reading mode (the built-in day and night themes). */
    public ModeSwitch gesture = new ModeSwitch();

    /**
     * Marks a theme as belonging to day or night. enabled is set only by the int constructor, not
     * by the no-arg one.
     */
    public static class ModeSwitch implements Cloneable {
        public boolean enabled;
        /** The reading mode the theme is for: 0 night, 1 day. */
        public int pageMode = 1;

        public int getPageMode() {
            return pageMode;
        }

        @Override
        public ModeSwitch clone() {
            try {
                return (ModeSwitch) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public DisplayStyle() {
    }

    /** A day (1) or night (0) theme with its default colours. */
    public DisplayStyle(int day) {
        // The colours come from the constants; the font keeps its other defaults.
        resetBackground(day);
        font.color = day == 1 ? DAY_TEXT_COLOR : NIGHT_TEXT_COLOR;
        // The built-in day and night themes switch the reading mode when picked.
        gesture.enabled = true;
        gesture.pageMode = day;
    }

    /** Drops the background image and puts back the plain day (1) or night (0) colour. */
    public void resetBackground(int day) {
        // Clearing both the flag and the path means neither getImagePath nor builtInImageIndex
        // still finds the old picture.
        background.useImage = false;
        background.imagePath = null;
        background.fillMode = PageInfo.FILL_STRETCH;
        background.color = day == 1 ? DAY_BKG_COLOR : NIGHT_BKG_COLOR;
    }

    /** Copies every value of another theme into this one (the id stays). */
    public void assign(DisplayStyle other) {
        // A null theme, or this theme itself, leaves this theme unchanged.
        if (other == null || other == this) {
            return;
        }
        name = other.name;
        background = other.background.clone();
        font = other.font.clone();
        linkColors = other.linkColors.clone();
        selectionColors = other.selectionColors.clone();
        padding = other.padding.clone();
        screenLight = other.screenLight;
        // palette may be null. Otherwise the array is copied, not shared.
        palette = other.palette == null ? null : other.palette.clone();
        gesture = other.gesture.clone();
    }

    @Override
    public DisplayStyle clone() {
        // The copy starts from defaults. id is set before assign because assign never touches it.
        DisplayStyle copy = new DisplayStyle();
        copy.id = id;
        copy.assign(this);
        return copy;
    }
}
