/*
 * Holds shared values only; the private constructor keeps it from being instantiated. Fractions
 * scale with the page, so the same value gives more pixels on a larger page.
 */
package com.free.hot.os.android.model.tool;

/**
 * Tuning of the page-curl drag (DragHelperOld) and of the drag tool: distances in pixels,
 * fractions of the page size, colours and the turn animation's length.
 */
public final class DragHelperConstant {

    /** A finger moving less than this many pixels is still a press, not a drag. */
    public static final int MoveTolerance = 10;
    /** How near (pixels) an edge a corner counts as on it. */
    public static final int EdgeTolerance = 2;
    /** Released within this fraction of the page size of its corner, a curl rolls back. */
    public static final float RollbackTolerance = 0.1f;
    /** Where a turn by command starts, as fractions of the page width and height. */
    public static final float TurnPageOffX = 0.1f;
    public static final float TurnPageOffY = 0.1f;
    /** Length of the turn animation in milliseconds. */
    public static final float AniDuration = 400f;
    /** The shadow behind the fold and the light along its edge. */
    public static final int ShadowColorBold = 0xFF000000;
    public static final int ShadowColorLight = 0xFF555555;
    public static final int ShadowWidthBold = 40;
    public static final int ShadowWidthLight = 20;

    private DragHelperConstant() {
    }
}
