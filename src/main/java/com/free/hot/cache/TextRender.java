/*
 * Adds font setup and measurement to the draw contract; since getWidth returns a byte, a width
 * must fit in -128..127.
 */
package com.free.hot.cache;

import com.free.hot.core.cache.settings.DocSetting;

/**
 * The render of text documents; it also measures characters for the line layout.
 */
public interface TextRender extends SketchesRender {
    /** selects the font of the settings before measuring or drawing */
    void iniFontEnv(DocSetting setting);

    void restoreFontEnv(DocSetting setting);

    /** width of a character in pixels with the current font */
    byte getWidth(char ch);
}
