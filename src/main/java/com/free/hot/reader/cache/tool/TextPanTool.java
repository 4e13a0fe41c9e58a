/*
 * Maps one press and release to a page turn or a bar toggle: onPointDown records where the pointer
 * went down, and onPointUp compares the release point with it. Moves are not tracked; only the two
 * end points count. A gesture that is neither a swipe nor a tap, such as a mostly vertical drag,
 * does nothing and returns false.
 */
package com.free.hot.reader.cache.tool;

import com.free.hot.cache.ViewerController;

/**
 * Turns pages of a text document: a tap on the left third shows the previous page, on the right
 * third the next one; a horizontal swipe turns in its direction. A tap in the middle third shows
 * the reader's bars, or hides them when they show; a side tap while they show hides them.
 */
public class TextPanTool extends Tool {
    public static final String NAME = "Text.PanTool";
    /** pixels a pointer must move to count as a swipe */
    protected static final int SWIPE = 40;

    /**
     * A value of -1 means no press is recorded, and onPointUp then ignores the release.
     */
    private int downX = -1;
    private int downY = -1;

    @Override
    public CharSequence getName() {
        return NAME;
    }

    @Override
    public boolean onPointDown(int id, int x, int y) {
        downX = x;
        downY = y;
        return true;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        ViewerController viewer = getViewer();
        if (viewer == null || downX < 0) {
            return false;
        }
        int dx = x - downX;
        int dy = y - downY;
        // Reset before deciding, so a second release without a new press is ignored.
        downX = downY = -1;
        int action = 0;
        // A swipe needs dx of at least SWIPE and larger than dy; a left swipe uses the same code
        // as a right-third tap.
        if (Math.abs(dx) >= SWIPE && Math.abs(dx) > Math.abs(dy)) {
            action = dx < 0 ? 116 : 117;
        } else if (Math.abs(dx) < SWIPE && Math.abs(dy) < SWIPE) {
            int width = viewer.setting.viewArea.width();
            // With width 900 the middle is x 300..600 inclusive, so x=450 is a middle tap and
            // x=100 a left one.
            boolean middle = x >= width / 3 && x <= width * 2 / 3;
            if (middle || !viewer.setting.isFullScreen()) {
                // A middle tap toggles full screen; a side tap while not full screen always sets
                // it, with no page turn.
                viewer.setFullScreen(!middle || !viewer.setting.isFullScreen());
                return true;
            }
            action = x < width / 3 ? 117 : 116;
        }
        if (action != 0) {
            viewer.aniRefresh(action, null);
            return true;
        }
        return false;
    }
}
