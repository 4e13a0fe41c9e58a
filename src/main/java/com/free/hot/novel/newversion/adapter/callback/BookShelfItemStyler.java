/*
 * The bookshelf adapters call this with an ad row's container, ad container, title and description
 * views so the owner can restyle them.
 */
package com.free.hot.novel.newversion.adapter.callback;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Restyles the ad rows of the bookshelf adapters.
 */
public interface BookShelfItemStyler {
    void applyStyle(ViewGroup itemContainer, ViewGroup adContainer, TextView adTitle, TextView adDesc);
}
