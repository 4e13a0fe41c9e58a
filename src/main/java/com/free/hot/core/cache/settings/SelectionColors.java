/*
 * ARGB colours for selected and annotated text. Both backgrounds have alpha 0x80, so the text
 * beneath shows through.
 */
package com.free.hot.core.cache.settings;

/** Colours of selected and annotated text. */
public class SelectionColors implements Cloneable {
    public int selBkgColor = 0x8033B5E5;
    public int selTextColor = 0xFF000000;
    public int annoBkgColor = 0x80FFD54F;

    @Override
    public SelectionColors clone() {
        try {
            return (SelectionColors) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
