/*
 * On/off flags for each optional plugin, all off by default.
 */
package com.free.hot.core.cache.settings;

/** Which optional plugins are switched on. */
public class PluginSettings {
    public boolean pdf = false;
    public boolean comic = false;
    public boolean mx = false;
    public boolean voice = false;
    public boolean tenpay = false;
}
