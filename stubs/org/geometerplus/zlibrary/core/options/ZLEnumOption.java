/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.options;

public final class ZLEnumOption<T extends Enum<T>> extends ZLOption {

    private final T defaultValue;

    public ZLEnumOption(String group, String name, T defaultValue) {
        super(group, name);
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        String value = getConfigValue();
        if (value == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(defaultValue.getDeclaringClass(), value);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public void setValue(T value) {
        setConfigValue(value == null || value == defaultValue ? null : value.name());
    }
}
