/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.config.ZLConfig;

/**
 * A named setting. Its value is read from and written to {@link ZLConfig#Instance()} when a
 * config exists, and is kept in memory otherwise.
 */
public abstract class ZLOption {

    private final String group;
    private final String name;
    private String memoryValue;

    protected ZLOption(String group, String name) {
        this.group = group;
        this.name = name;
    }

    protected final String getConfigValue() {
        ZLConfig config = ZLConfig.Instance();
        return config != null ? config.getValue(group, name, memoryValue) : memoryValue;
    }

    /** A null value removes the stored value, so the default applies again. */
    protected final void setConfigValue(String value) {
        memoryValue = value;
        ZLConfig config = ZLConfig.Instance();
        if (config != null) {
            if (value == null) {
                config.unsetValue(group, name);
            } else {
                config.setValue(group, name, value);
            }
        }
    }
}
