/*
 * Opens a paged book list under the title passed in the intent, handing the intent's type and id
 * to BookListPage, which does the loading.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;

import com.free.hot.novel.newversion.ui.BookListPage;
import com.ikan.novel.R;

/**
 * A book list opened from a book-city module's "more": the intent's "title" over the paged books
 * of GetBookList for the intent's "type" (3 a book-city module, 4 a book list) and "id".
 */
public class BookListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_book_list);
        initTitle(R.id.nv_bl_title, getIntent().getStringExtra("title"));
        BookListPage page = (BookListPage) findViewById(R.id.nv_bl_page);
        // Missing "type" or "id" extras reach the page as 0.
        page.request(getIntent().getIntExtra("type", 0), getIntent().getIntExtra("id", 0));
    }
}
