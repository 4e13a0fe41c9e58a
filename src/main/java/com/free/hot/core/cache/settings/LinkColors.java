/*
 * Cloneable ARGB colours for link text, link images, clicked links and the focused link, plus an
 * underline flag. The shallow clone is a full copy because all fields are primitives.
 */
package com.free.hot.core.cache.settings;

/** Colours of links in a page. */
public class LinkColors implements Cloneable {
    public int textColor = 0xFF1A4FA0;
    public int imageColor = 0xFF1A4FA0;
    public int clickedColor = 0xFF7A3E9D;
    /** Colour of the link that has the focus. */
    public int focusColor = 0xFFD84315;
    public boolean underline = true;

    @Override
    public LinkColors clone() {
        try {
            return (LinkColors) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
