/*
 * Lists the reading history stored through LitePal, newest first, and shows an empty view when
 * there is none. onCreate builds the list and the adapter over mBooks. loadHistory refills that
 * same list from the database and notifies the adapter. It runs on every onResume and again after
 * a long press deletes a book.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.hot.novel.newversion.adapter.ReadingHistoryAdapter;
import com.free.hot.novel.newversion.manager.ReadHistoryData;
import com.free.hot.novel.newversion.manager.ReadHistoryManager;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The books read lately, last read first. A tap opens the book in the reader; a long press
 * removes it from the history.
 */
public class ReadHistoryActivity extends BaseActivity {

    /**
     * Handed to the adapter in onCreate and final, so loadHistory only clears and refills it in
     * place and never replaces the instance.
     */
    private final List<BookItem> mBooks = new ArrayList<BookItem>();
    private ReadingHistoryAdapter mAdapter;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_read_history);
        initTitle(R.id.nva_rh_title, getString(R.string.home_read_history));

        mEmptyView = findViewById(R.id.nv_rh_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.nv_rh_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ReadingHistoryAdapter(this, mBooks);
        // A long press deletes that book's history record and then reloads the whole list, which
        // also brings up the empty view when the last book goes.
        mAdapter.setListener(new ReadingHistoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(long bookId) {
                ReadHistoryManager.deleteByBookId(bookId);
                loadHistory();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, picks up books read on other screens since this
        // one was last shown.
        loadHistory();
    }

    private void loadHistory() {
        // The LitePal query returns every history record sorted by readTimeMillis descending, so
        // the most recently read book comes first; each record is turned into a BookItem for the
        // adapter.
        List<ReadHistoryData> history = DataSupport.order("readTimeMillis desc").find(ReadHistoryData.class);
        mBooks.clear();
        for (ReadHistoryData data : history) {
            mBooks.add(ReadHistoryManager.toBookModule(data));
        }
        mAdapter.notifyDataSetChanged();
        // The empty view shows only when the query returned no rows; otherwise it is removed from
        // layout.
        mEmptyView.setVisibility(mBooks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
