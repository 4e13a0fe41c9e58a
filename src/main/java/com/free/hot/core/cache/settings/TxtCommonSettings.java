/*
 * Holds reading options for text documents as public mutable fields, including one scroll settings
 * object that lives as long as the instance.
 */
package com.free.hot.core.cache.settings;

/** Text document options. */
public class TxtCommonSettings {
    public final ScrollSettings scroll = new ScrollSettings();
    public boolean showSummary = true;
    public boolean searchFromBegin = false;
    public boolean autoNextFile = true;
    public boolean keepLastLine = true;
}
