/*
 * Hands every call to one DragHelperOld. Calls go begin, then move any number of times, then end,
 * with draw painting each frame from the front and behind bitmaps; recycle returns the curl to
 * idle. The same curl object is kept for the next gesture rather than rebuilt.
 */
package com.free.hot.os.android.model.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The page-curl drag the drag tool uses: a DragHelperOld (the curl geometry and drawing) that
 * init prepares for a new gesture and recycle releases when the turn is over.
 */
public class DragHelper {

    private DragHelperOld curl;

    public DragHelper() {
        curl = new DragHelperOld(false);
    }

    /** Readies the helper for a new press; a running turn animation is left to finish. */
    public void init() {
        if (curl == null) {
            curl = new DragHelperOld(false);
        }
    }

    public boolean begin(float x, float y, int w, int h) {
        // Calling init first makes sure the curl exists before it is used.
        init();
        return curl.begin(x, y, w, h);
    }

    public boolean move(float x, float y, int w, int h) {
        return curl.move(x, y, w, h);
    }

    public boolean end(float x, float y, int w, int h) {
        return curl.end(x, y, w, h);
    }

    public void draw(Canvas canvas, Bitmap front, Bitmap behind, int w, int h) {
        curl.draw(canvas, front, behind, w, h);
    }

    public void recordPressTime() {
        curl.recordPressTime();
    }

    public int getStatus() {
        // Without a curl the helper reports idle with no action, instead of throwing.
        return curl == null ? DragHelperOld.Status_Idle : curl.getStatus();
    }

    public int getAction() {
        return curl == null ? DragHelperOld.Action_None : curl.getAction();
    }

    public void resetStatus() {
        if (curl != null) {
            curl.resetStatus();
        }
    }

    /** Ends the turn: back to idle, with no action pending. */
    public void recycle() {
        // Only the status is reset; the curl object is kept and reused by the next begin.
        resetStatus();
    }
}
