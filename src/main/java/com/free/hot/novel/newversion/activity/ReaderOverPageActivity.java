/*
 * Builds the end-of-book screen in code: a ScrollView holding one ReaderOverPageTopLayout, which
 * loads its content for the book id taken from the intent.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.free.hot.novel.newversion.ui.ReaderOverPageTopLayout;

/**
 * Shown when the reader reaches the end of a book (extra "bookId", a long): the book's
 * description, books recommended after it, and ways back to the shelf and the book city.
 */
public class ReaderOverPageActivity extends BaseActivity {
    private ReaderOverPageTopLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when the extra is missing, so the check below skips loading in that
        // case.
        long bookId = getIntent().getLongExtra("bookId", -1L);

        ScrollView scrollView = new ScrollView(this);
        topLayout = new ReaderOverPageTopLayout(this);
        // Full width and wrap-content height let the layout grow taller than the screen and
        // scroll.
        scrollView.addView(topLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);

        // Only a positive id loads data; a missing or non-positive id leaves the layout unfilled.
        if (bookId > 0)
            topLayout.loadData(bookId);
    }
}
