/*
 * Carries one change from its source to ThemeListener.onQuickAdjustment; value stays 0 when the
 * two-argument constructor is used.
 */
package com.free.hot.cache;

/**
 * A quick setting being changed by a gesture or a settings page: type tells which (1 brightness,
 * 2 font size, 3 progress, ...), value the new value; effect tells how the change is shown;
 * duration is how long its hint stays (ms); finished is set on the last event of a change.
 */
public class QuickAdjustEvent extends DocumentEvent {
    public int type;
    public int value;
    public int effect;
    /**
     * The hint shows for 1000 ms unless the sender sets another duration.
     */
    public int duration = 1000;
    public boolean finished;

    public QuickAdjustEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public QuickAdjustEvent(Object source, int type, int value) {
        super(source);
        this.type = type;
        this.value = value;
    }

    public boolean isFinished() {
        return finished;
    }
}
