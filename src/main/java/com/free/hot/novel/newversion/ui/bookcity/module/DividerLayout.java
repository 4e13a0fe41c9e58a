/*
 * A full-width strip placed between module views, taking its colour and height from the base
 * resources.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Gap drawn between two book-city modules.
 */
public class DividerLayout extends LinearLayout {

    public DividerLayout(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(com.base.R.color.home_module_divider));
        // The height is the divider dimension in pixels; the width matches the parent.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(com.base.R.dimen.home_module_divider_height)));
    }
}
