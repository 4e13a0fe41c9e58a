/*
 * A FrameLayout with no behaviour of its own. Both constructors end in the two-argument
 * FrameLayout one, so it can be made from code or inflated from an XML layout.
 */
package com.zalratec.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer ReaderBottomContainer lays over the reading page, along its width, for views shown
 * at the bottom of the reader; it starts out invisible.
 */
public class ReaderBottomView extends FrameLayout {

    public ReaderBottomView(Context context) {
        this(context, null);
    }

    public ReaderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
