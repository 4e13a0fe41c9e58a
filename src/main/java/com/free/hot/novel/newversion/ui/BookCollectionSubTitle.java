/*
 * TextView that stays as laid out until load() sets the collection subtitle and makes it visible.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ikan.novel.R;

/**
 * 书单详情头部下方的小标题，标出下面是书单中的书籍。
 */
public class BookCollectionSubTitle extends TextView {

    public BookCollectionSubTitle(Context context) {
        super(context);
    }

    public BookCollectionSubTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示小标题。
     */
    public void load() {
        setText(R.string.last3_collection_subtitle);
        // Visibility is forced on here, so a layout may declare the view hidden until load() is
        // called.
        setVisibility(View.VISIBLE);
    }
}
