/*
 * Gathers every stored setting group plus the layout state the viewer fills in while reading. The
 * geometry flows from setWorkArea into viewArea, which Screen.area refers to. getTextArea then
 * removes the workArea margins and, unless asked to keep it, the info strip. computeLimits divides
 * that area by the reading theme's line height to get the line width and lines per page.
 * applyStyle copies a theme into txtTheme and, as a default, into the day or night theme that
 * common.readingMode selects.
 */
package com.free.hot.core.cache.settings;

/**
 * All reader settings, one field per setting. BookDataManager reads and writes them
 * (readSettings / writeSettings) in the SharedPreferences file "IKanHotNovel".
 */
public class DocSetting {
    /** Bounds of the font size (pixels) the size controls offer. */
    public static final class ProgressBounds {
        public static final int min = 12;
        public static final int max = 48;

        private ProgressBounds() {
        }
    }

    /**
     * These are the values of common.readingMode. applyStyle picks nightTheme only for 1.
     */
    public static final int READING_MODE_DAY = 0;
    public static final int READING_MODE_NIGHT = 1;

    /**
     * Every group starts with its defaults, so a new DocSetting can be used before any stored
     * values are read into it.
     */
    public CommonSettings common = new CommonSettings();
    public WorkArea workArea = new WorkArea();
    public FxSettings fx = new FxSettings();
    public InfoAreaSettings infoArea = new InfoAreaSettings();
    public TbSettings toolbars = new TbSettings();
    public PluginSettings plugins = new PluginSettings();
    public TxtCommonSettings txt = new TxtCommonSettings();
    public TypesetSettings typeset = new TypesetSettings();
    public GestureSettings gestures = new GestureSettings();
    /** The theme the text is drawn with now: a copy of dayTheme or nightTheme, or one of the stored themes. */
    public DisplayStyle txtTheme = new DisplayStyle(1);
    public DisplayStyle dayTheme = new DisplayStyle(1);
    public DisplayStyle nightTheme = new DisplayStyle(0);
    public KeyboardSetting txtKeys = new KeyboardSetting();
    public KeyboardSetting picKeys = new KeyboardSetting();
    public ImageSettings pic = new ImageSettings();
    public PageSettings html = new PageSettings();
    public UpdateTimes updateTimes = new UpdateTimes();
    /** What the reader shows beside the text (reader settings screen). */
    public ReadSetting readSetting = new ReadSetting();
    /** Which bars the reader's layout shows (reader settings screen). */
    public LayoutSetting layoutSetting = new LayoutSetting();

    public static class ReadSetting {
        /** Hides the reading progress at the right side. */
        public boolean hideRight = false;
    }

    public static class LayoutSetting {
        /** Hides the information bar at the bottom. */
        public boolean hideCloseBottom = false;
    }

    /**
     * Draws the text with a theme: the reading theme takes its values; with asDefault the theme of
     * the current reading mode (day or night) takes them too.
     */
    public void applyStyle(DisplayStyle style, boolean asDefault) {
        // assign keeps id, so the id is copied separately to record which stored theme is in use.
        txtTheme.assign(style);
        txtTheme.id = style.id;
        // Any reading mode other than 1 updates dayTheme.
        if (asDefault) {
            (common.readingMode == READING_MODE_NIGHT ? nightTheme : dayTheme).assign(style);
        }
    }

    // ---- layout of the reading view, set by the viewer (not stored); used by the text engine
    // (ViewerController, TextLayout, TextStreamReader, TextDocument) ----
    /** The reading view on screen, in pixels. */
    public final com.free.hot.cache.Rect2 viewArea = new com.free.hot.cache.Rect2();
    /** The reading view as the pointer tools see it: its area and tap zones. */
    public final Screen screen = new Screen();
    /** Page turning by taps. */
    public final PageTurn page = new PageTurn();
    /** What a long press and drags along the side strips do (not stored). */
    public final Operation operation = new Operation();

    /**
     * Not static, so area can be the same object as the enclosing viewArea. Changes made by
     * setWorkArea show up here without copying.
     */
    public class Screen {
        /** The reading view (the same rectangle as viewArea). */
        public final com.free.hot.cache.Rect2 area = viewArea;
        /** Screen timeout (ms) to restore when the reader leaves; 0 keeps the system's. */
        public int timeout = 0;

        /** Column of the view (1 left, 2 middle, 3 right third), 0 outside. */
        public int getHorizontalZone(int x) {
            // Example: area left 0, width 300. x = 150 gives offset 150, and 150*3/300+1 = 2, the
            // middle column.
            return zone(x - area.left, area.width());
        }

        /** Row of the view (1 top, 2 middle, 3 bottom third), 0 outside. */
        public int getVerticalZone(int y) {
            return zone(y - area.top, area.height());
        }

        /** Pixels of drag that make one step of a value dragged along a side strip. */
        public float getDragUnit() {
            // One tenth of the shorter side, but at least one pixel. A 720x1280 view gives 72.
            return Math.max(1f, Math.min(area.width(), area.height()) / 10f);
        }

        private int zone(int offset, int size) {
            // An empty area, or an offset before the start or at or past the size, is outside. The
            // far edge itself is excluded.
            if (size <= 0 || offset < 0 || offset >= size) {
                return 0;
            }
            // Integer division maps offsets 0..size-1 onto 0..2. For example, offset size-1 gives
            // 2, so the result is always 1 to 3.
            return offset * 3 / size + 1;
        }
    }

    public static class PageTurn {
        /** Swaps the left and right tap zones. */
        public boolean reverseTurn = false;
        /** Pages one turn moves (set by the quick-adjust drag). */
        public int pagesPerTurn = 1;
    }

    public static class Operation {
        /** 131 shows the context menu on a long press. */
        public int longPressAction = 131;
        /** Dragging along the left strip changes the brightness. */
        public boolean leftZoomEnabled = false;
        /** Dragging along the right strip changes the font size. */
        public boolean rightZoomEnabled = false;
    }

    /** How the text page is laid out and clipped (not stored). */
    public final TextPageLayout layout = new TextPageLayout();

    public static class TextPageLayout {
        /** Drop mode: the text starts dropOffset pixels down and wraps back to the top. */
        public boolean dropText = false;
        public int dropOffset = 0;
        /** Clips the body text to the text area at its top / bottom edge. */
        public boolean clipTop = false;
        public boolean clipBottom = false;

        public boolean isDropText() {
            return dropText;
        }

        public boolean isClipTop() {
            return clipTop;
        }

        public boolean isClipBottom() {
            return clipBottom;
        }
    }

    /** How reading behaves (not stored). */
    public final ReadingOptions readingOptions = new ReadingOptions();

    public static class ReadingOptions {
        /** A page turned by hand leaves auto scrolling. */
        public boolean exitAutoScrollOnPageTurn = true;
        /** Drawing stops while the reader's window is hidden. */
        public boolean blockWhenHidden = true;

        public boolean isExitAutoScrollOnPageTurn() {
            return exitAutoScrollOnPageTurn;
        }

        public boolean isBlockWhenHidden() {
            return blockWhenHidden;
        }
    }

    /** Whether the chapter shown (KOT books) was looked up in the chapter cache, and found there. */
    public final ChapterCacheState chapterCache = new ChapterCacheState();

    public static class ChapterCacheState {
        public boolean checked;
        public boolean cached;
    }

    /** Set while the viewer changes several settings at once; redraws wait until it is cleared. */
    private boolean blockMode;

    public boolean isBlockMode() {
        return blockMode;
    }

    public void setBlockMode(boolean block) {
        blockMode = block;
    }

    public void setWorkArea(int left, int top, int width, int height) {
        // right and bottom are stored as left+width and top+height.
        viewArea.set(left, top, left + width, top + height);
    }

    public boolean isInfoVisible() {
        // A font size of 0 or less hides the info line, and the line then takes no height.
        return infoArea.fontSize > 0;
    }

    /** Height of the info line strip at the bottom of the page. */
    public int getInfoHeight() {
        // The strip is twice the font size, so the default 14 gives 28 pixels.
        return isInfoVisible() ? infoArea.fontSize * 2 : 0;
    }

    /** The text area: the view less the margins, and unless withInfo less the info line. */
    public com.free.hot.cache.Rect2 getTextArea(boolean withInfo) {
        // Builds a new rectangle on each call, so callers may change it.
        com.free.hot.cache.Rect2 r = new com.free.hot.cache.Rect2(viewArea.left + workArea.marginLeft,
                viewArea.top + workArea.marginTop, viewArea.right - workArea.marginRight,
                viewArea.bottom - workArea.marginBottom);
        if (!withInfo) {
            // Without withInfo, the info strip is taken off the bottom so the text does not run
            // under it.
            r.bottom -= getInfoHeight();
        }
        // Margins or a strip larger than the view would turn the rectangle inside out. Instead it
        // shrinks to zero height or width.
        if (r.bottom < r.top) {
            r.bottom = r.top;
        }
        if (r.right < r.left) {
            r.right = r.left;
        }
        return r;
    }

    /** The info line strip (across the whole view when full is set, else within the margins). */
    public com.free.hot.cache.Rect2 getInfoRect(boolean full) {
        // With full, it starts from a copy of the view. Otherwise it starts from the text area
        // with the strip included, so left and right follow the margins.
        com.free.hot.cache.Rect2 r = full ? new com.free.hot.cache.Rect2(viewArea) : getTextArea(true);
        // The strip rests on the bottom edge, above the bottom margin unless full. Example: view
        // bottom 1280, margin 20, font 14 gives bottom 1260 and top 1232.
        r.bottom = viewArea.bottom - (full ? 0 : workArea.marginBottom);
        r.top = r.bottom - getInfoHeight();
        return r;
    }

    /** Top of the text area taken by a page frame; pages are drawn without a frame. */
    public int topInset() {
        return 0;
    }

    /** limits[0] = line width in pixels, limits[1] = lines per page, for the text area. */
    public void computeLimits(int[] limits) {
        // Uses the text area without the info strip.
        com.free.hot.cache.Rect2 r = getTextArea(false);
        limits[0] = Math.max(0, r.width());
        // The line height is floored at 1 to avoid dividing by zero, and a page has at least one
        // line. Example: height 600 with size 20 plus rowGap 8 (28) gives 21 lines.
        limits[1] = Math.max(1, r.height() / Math.max(1, txtTheme.font.getLineHeight()));
    }

    /** Full screen is screen mode 1 (and any mode but 2, the one with the status bar). */
    public boolean isFullScreen() {
        return common.screenMode != 2;
    }

    public void setFullScreen(boolean full) {
        // Turning full screen off always selects mode 2.
        common.screenMode = full ? 1 : 2;
    }

    /** Brightness as a fraction 0..1; below 0 the system brightness is followed. */
    public void setBrightnessLevel(float level) {
        // Example: 0.5 gives 50, and values above 1 are capped at 100. Any negative value gives
        // -1.
        common.screenLight = level < 0 ? -1 : Math.round(Math.min(level, 1f) * 100f);
    }
}
