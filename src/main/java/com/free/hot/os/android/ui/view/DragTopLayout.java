/*
 * A vertical LinearLayout whose first child is shown by expand and hidden by collapse. The
 * expanded field records the last request, even when there is no child to change.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header (the first child) above the content (the second child); the header is expanded
 * (shown) or collapsed (hidden) above the content.
 */
public class DragTopLayout extends LinearLayout {
    private boolean expanded = true;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Shows the header; animated slides it down. */
    public void expand(boolean animated) {
        expanded = true;
        View header = getChildAt(0);
        // Only a header that is not already visible is touched, so a second expand does not replay
        // the slide.
        if (header != null && header.getVisibility() != VISIBLE) {
            header.setVisibility(VISIBLE);
            if (animated) {
                // The header starts one height above its place and slides to zero over 200 ms; a
                // header never laid out reports height 0 and so does not slide.
                header.setTranslationY(-header.getHeight());
                header.animate().translationY(0).setDuration(200).start();
            }
        }
    }

    /** Hides the header. */
    public void collapse(boolean animated) {
        expanded = false;
        View header = getChildAt(0);
        if (header != null) {
            header.animate().cancel();
            header.setTranslationY(0);
            header.setVisibility(GONE);
        }
    }
}
