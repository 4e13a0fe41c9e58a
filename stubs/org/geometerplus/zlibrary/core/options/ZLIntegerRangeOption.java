/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.core.options;

/** An integer kept within [MinValue, MaxValue]. */
public final class ZLIntegerRangeOption extends ZLOption {

    public final int MinValue;
    public final int MaxValue;
    private final int defaultValue;

    public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
        super(group, name);
        MinValue = minValue;
        MaxValue = maxValue;
        this.defaultValue = clamp(defaultValue);
    }

    private int clamp(int value) {
        return Math.max(MinValue, Math.min(MaxValue, value));
    }

    public int getValue() {
        String value = getConfigValue();
        if (value == null) {
            return defaultValue;
        }
        try {
            return clamp(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setValue(int value) {
        int v = clamp(value);
        setConfigValue(v == defaultValue ? null : Integer.toString(v));
    }
}
