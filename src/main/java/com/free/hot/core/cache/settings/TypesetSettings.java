/*
 * Holds layout switches as public mutable fields; each one has its default here, so a new instance
 * is already a usable layout.
 */
package com.free.hot.core.cache.settings;

/** How text is laid out. */
public class TypesetSettings {
    public boolean indent = true;
    /** Blank lines kept between paragraphs; extra ones are dropped. */
    public int zipBlank = 1;
    public boolean wordBreak = true;
    public boolean combineBreakLine = false;
    public boolean verticalMode = false;
    /** 0 = none, 1 = to simplified, 2 = to traditional. */
    public int chineseConvertMode = 0;
}
