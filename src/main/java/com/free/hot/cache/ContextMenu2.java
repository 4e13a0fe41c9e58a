/*
 * Bundles the viewer, pointer coordinates and hit object of one context-menu request into final
 * fields.
 */
package com.free.hot.cache;

/**
 * A context menu request on the page: where the pointer was (x, y; anchor is the line the menu
 * is shown at) and what was hit there (an annotation, a link, ...).
 */
public class ContextMenu2 {
    public final ViewerController viewer;
    public final int x;
    public final int y;
    public final int anchor;
    public final Object target;

    public ContextMenu2(ViewerController viewer, int x, int y, Object target) {
        this.viewer = viewer;
        this.x = x;
        this.y = y;
        // This constructor always sets anchor to the same value as y.
        this.anchor = y;
        this.target = target;
    }
}
