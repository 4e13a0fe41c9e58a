package com.free.hot.core.cache.settings;

/** The font of the text: face, size, colour, gaps. */
public class TextFormat implements Cloneable {
    public static final int QUALITY_NORMAL = 1;
    public static final int QUALITY_ANTIALIAS = 2;
    /** A font file is named by this prefix and its path; other names are system font families. */
    public static final String FILE_PREFIX = "file://";

    public boolean bold = false;
    public boolean antiFlicker = false;
    public boolean shadow = false;
    /** A system font family ("" for the default one), or FILE_PREFIX and the path of a font file. */
    public String fontName = "";
    public int quality = QUALITY_ANTIALIAS;
    /** Pixels. */
    public int size = 20;
    /** Pixels between lines. */
    public int rowGap = 8;
    /** Pixels between characters. */
    public int colGap = 0;
    public int color = 0xFF333333;

    public boolean isSystemFont() {
        // A null name also counts as the system font.
        return fontName == null || !fontName.startsWith(FILE_PREFIX);
    }

    public int getLineHeight() {
        // With the defaults, 20 + 8 gives 28 pixels.
        return size + rowGap;
    }

    public boolean differsFrom(TextFormat other) {
        if (other == null) {
            return true;
        }
        // A null other always differs, and the names are compared with null-aware equality.
        return bold != other.bold || antiFlicker != other.antiFlicker || shadow != other.shadow
                || quality != other.quality || size != other.size || rowGap != other.rowGap
                || colGap != other.colGap || color != other.color
                || (fontName == null ? other.fontName != null : !fontName.equals(other.fontName));
    }

    @Override
    public TextFormat clone() {
        try {
            return (TextFormat) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
