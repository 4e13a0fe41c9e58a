/*
 * Describes one page background. useImage and imagePath together decide whether an image applies,
 * and setImagePath keeps the two in step. builtInImageIndex parses the "#n" form and differsFrom
 * compares every field. The shallow clone is a full copy because the only reference field is an
 * immutable String.
 */
package com.free.hot.core.cache.settings;

/**
 * A page background: a colour, or an image. The image is either one of the built-in backgrounds,
 * written as "#n" with n counted from 1, or the path of a picture file.
 */
public class PageInfo implements Cloneable {
    public static final String BUILT_IN_PREFIX = "#";
    public static final int FILL_STRETCH = 0;
    public static final int FILL_TILE = 1;
    public static final int FILL_CENTER = 2;

    public int color = 0xFFF5F0E1;
    public int fillMode = FILL_STRETCH;
    public boolean useImage = false;
    public String imagePath = null;
    /** 0 a plain colour; n > 0 a gradient of the colour in the n-th direction of the viewer's list. */
    public int gradientType = 0;

    /** The number (from 1) of the built-in background in use, or -1 for none. */
    public int builtInImageIndex() {
        // A path without the prefix names a file. With useImage off, the path is ignored.
        if (!useImage || imagePath == null || !imagePath.startsWith(BUILT_IN_PREFIX)) {
            return -1;
        }
        try {
            // Example: "#3" gives 3, while "#0", "#-2" and "#abc" all give -1.
            int index = Integer.parseInt(imagePath.substring(BUILT_IN_PREFIX.length()));
            return index > 0 ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getImagePath() {
        // A path left in place while useImage is off is not reported.
        return useImage ? imagePath : null;
    }

    public void setImagePath(String path) {
        imagePath = path;
        // Passing null turns the image off.
        useImage = path != null;
    }

    public boolean differsFrom(PageInfo other) {
        if (other == null) {
            return true;
        }
        return color != other.color || fillMode != other.fillMode || useImage != other.useImage
                || gradientType != other.gradientType
                || (imagePath == null ? other.imagePath != null : !imagePath.equals(other.imagePath));
    }

    @Override
    public PageInfo clone() {
        try {
            return (PageInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
