/*
 * Inherits every tap and swipe rule of TextPanTool and changes only the name that findTool
 * matches.
 */
package com.free.hot.reader.cache.tool;

/**
 * Turns the pages of a picture document the way TextPanTool turns text pages.
 */
public class BmpPanTool extends TextPanTool {
    public static final String NAME = "Pic.PanTool";

    @Override
    public CharSequence getName() {
        return NAME;
    }
}
