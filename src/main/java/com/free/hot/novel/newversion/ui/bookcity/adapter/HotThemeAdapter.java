/*
 * Adds nothing to HotGossipAdapter: theme rows get exactly the same row layout, bindings and tap
 * handling.
 */
package com.free.hot.novel.newversion.ui.bookcity.adapter;

import android.app.Activity;

import com.zh.base.module.BookItem;

import java.util.List;

/**
 * The rows of the hot-theme list: cover, name of the theme and its summary; a tap opens the item.
 * They are the hot-gossip rows.
 */
public class HotThemeAdapter extends HotGossipAdapter {

    public HotThemeAdapter(List<BookItem> list, Activity activity) {
        super(list, activity);
    }
}
