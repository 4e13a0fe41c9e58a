/*
 * Holds the web page viewer's options: width fitting, network images, text-only mode, zoom
 * controls and scale.
 */
package com.free.hot.core.cache.settings;

/** Web page (html) viewing. */
public class PageSettings {
    public boolean autoFitScreenWidth = true;
    public boolean blockNetworkImage = false;
    public boolean textMode = false;
    public boolean showZoomControls = false;
    /** Percent. */
    public int scale = 100;
}
