/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.options;

public final class ZLBooleanOption extends ZLOption {

    private final boolean defaultValue;

    public ZLBooleanOption(String group, String name, boolean defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        String value = getConfigValue();
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void setValue(boolean value) {
        setConfigValue(value == defaultValue ? null : Boolean.toString(value));
    }
}
