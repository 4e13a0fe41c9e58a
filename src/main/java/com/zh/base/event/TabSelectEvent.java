/*
 * Immutable event carrying only the tab position, fixed at construction.
 */
package com.zh.base.event;

/**
 * Posted on the greenrobot EventBus to switch the home screen to the tab at position.
 */
public class TabSelectEvent {

    private final int position;

    public TabSelectEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
