/*
 * Builds a horizontal strip of TextViews from two parallel arrays and sends every tap to one
 * listener, together with a data object fixed when the strip was filled. The rounded background is
 * set once in the constructor, and setItems may be called again to replace all buttons.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text buttons shown over selected text or a note (copy, share, ...). Each button has a
 * string resource id as its title and as its view id; a tap goes to the ToolbarListener with the
 * data the row was given.
 */
public class FloatingTextToolbar extends LinearLayout {

    public interface ToolbarListener {
        void onClick(View v, Object data);
    }

    public FloatingTextToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xEE333333);
        // The 6 is in dp, turned into pixels by the screen density.
        bg.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        setBackground(bg);
    }

    /** ids: view ids; titles: the string resources shown, position by position */
    public void setItems(int[] ids, int[] titles, final ToolbarListener listener, final Object data) {
        // Clearing first makes each call replace the previous buttons rather than add to them.
        removeAllViews();
        int pad = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        // Stops at the shorter array, so extra ids or titles are ignored.
        for (int i = 0; i < ids.length && i < titles.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setId(ids[i]);
            tv.setText(titles[i]);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at tap time, so with a null listener the buttons do
                    // nothing.
                    if (listener != null) {
                        listener.onClick(v, data);
                    }
                }
            });
            addView(tv);
        }
    }
}
