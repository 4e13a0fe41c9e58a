/*
 * Hosts one FloatingTextToolbar pinned top-centre and moves it up or down by changing its top
 * margin. setMenu refills the buttons and then places them, while setPosition and setAnchor only
 * move the existing toolbar.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layer over the reading page holding a FloatingTextToolbar next to a place on the page: above
 * the selected text when there is room, else below it.
 */
public class FloatingPanel extends FrameLayout {
    /**
     * Created once in the constructor; setMenu and clear change its buttons, never the view
     * itself.
     */
    private final FloatingTextToolbar toolbar;

    public FloatingPanel(Context context) {
        super(context);
        toolbar = new FloatingTextToolbar(context);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /**
     * Fills the toolbar: y is the place on the page it belongs to; ids and titles are string
     * resource ids (title and view id of each button).
     */
    public void setMenu(int y, int mode, int[] ids, int[] titles, FloatingTextToolbar.ToolbarListener listener,
                        Object data) {
        toolbar.setItems(ids, titles, listener, data);
        setPosition(y, y);
    }

    /** Puts the toolbar above top, or below bottom when top leaves no room. */
    public void setPosition(int top, int bottom) {
        // Measured with no limits so the height reflects the buttons just set, before any layout
        // pass.
        toolbar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = toolbar.getMeasuredHeight();
        LayoutParams lp = (LayoutParams) toolbar.getLayoutParams();
        // Example with height 48: top 300 gives margin 252, ending the bar at the line; top 20
        // gives -28, so the bar starts at bottom instead, and a negative bottom becomes 0.
        lp.topMargin = top - h >= 0 ? top - h : Math.max(0, bottom);
        toolbar.setLayoutParams(lp);
    }

    /** Places the toolbar between the two lines y1 and y2. */
    public void setAnchor(int y1, int y2) {
        setPosition(Math.min(y1, y2), Math.max(y1, y2));
    }

    public void clear() {
        toolbar.removeAllViews();
    }
}
