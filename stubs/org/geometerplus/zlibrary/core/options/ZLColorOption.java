/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLColorOption extends ZLOption {

    private final ZLColor defaultValue;

    public ZLColorOption(String group, String name, ZLColor defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public ZLColor getValue() {
        String value = getConfigValue();
        if (value == null) {
            return defaultValue;
        }
        try {
            return new ZLColor(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setValue(ZLColor value) {
        setConfigValue(value == null || value.equals(defaultValue) ? null : Integer.toString(value.intValue()));
    }
}
