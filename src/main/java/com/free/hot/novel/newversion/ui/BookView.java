/*
 * RelativeLayout holding one full-size ImageView that stretches the cover. load() shows the
 * fallback drawable directly when there is no usable URL; otherwise it hands the download to
 * ImageLoader, passing the fallback in both placeholder positions.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.free.hot.novel.newversion.image.ImageLoader;

/**
 * Book cover view: a frame holding the cover image, loaded from a URL with a fallback drawable.
 */
public class BookView extends RelativeLayout {

    private ImageView mCoverView;

    public BookView(Context context) {
        super(context);
        init();
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCoverView = new ImageView(getContext());
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        mCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mCoverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getCoverView() {
        return mCoverView;
    }

    /** Loads the cover, showing the default book background while loading or when it fails. */
    public void load(String url) {
        load(url, com.base.R.drawable.bookbg);
    }

    public void load(String url, int defaultRes) {
        // The literal text "null", as String.valueOf gives for a null field, also counts as no
        // URL.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            mCoverView.setImageResource(defaultRes);
        } else {
            ImageLoader.loadWithPlaceholders(mCoverView, defaultRes, defaultRes, url);
        }
    }
}
