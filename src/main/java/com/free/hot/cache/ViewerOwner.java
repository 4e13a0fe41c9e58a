/*
 * Declares the callbacks a view gives its viewer: redraw requests, a first chance at page-turn
 * events and commands (true means the view used them), stopping animations, refreshing settings,
 * and linking or unlinking the viewer.
 */
package com.free.hot.cache;

/**
 * The view that shows a viewer's document: the viewer asks it to redraw, passes it page turn
 * actions and commands first, and attaches or detaches itself.
 */
public interface ViewerOwner {
    /** redraws rect (null: everything); flush redraws the whole screen at once */
    void repaintRegion(boolean flush, Rect2 rect);

    /** a page turn or file change action (105, 106, 109, 116, 117, ...); true when the view did it */
    boolean handleEvent(int event, Object data);

    /** a viewer command; true when the view handled it */
    boolean handleKey(int cmd);

    void attachViewer(ViewerController viewer, boolean attach);

    /** stops a running page animation, e.g. when the user touches the page */
    void cancelAnimation();

    /** applies changed view settings (background, colours) */
    void applyViewSettings();
}
