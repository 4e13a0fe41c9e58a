/*
 * Lists one book's comments page by page. A first row is placed before any request, and each page
 * is inserted ahead of the last row. load is shared by onCreate, the adapter's retry and the
 * scroll listener. isLoading allows one request at a time, and mComplete allows none after the
 * last page. A first page with no comments replaces the whole list with an empty row.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.free.hot.novel.newversion.adapter.BookCommentAdapter;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.to.BookCommentTO;
import com.ikan.novel.R;
import com.zh.base.thread.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 书评：intent 的 "bookId" 为书籍ID（阅读器的书评按钮打开），分页列出该书的评论（GetCommentList，
 * begin 为已加载的最后一条评论ID），滑到底部行时加载下一页；没有评论时显示空行，加载失败时点底部行重试。
 */
public class BookCommentActivity extends BaseActivity {

    private static final int NUM = 10;
    /** GetCommentList 的 type：书籍的全部评论 */
    private static final int TYPE_ALL = 0;

    private String mBookId;
    private RecyclerView mRecyclerView;
    private BookCommentAdapter mAdapter;
    private boolean mComplete;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_book_comment);
        mBookId = getIntent().getStringExtra("bookId");
        Analytics.getInstance().trackEnterBookCommentActivity(mBookId);
        initTitle(R.id.nv_bc_title, getString(R.string.menu_book_comment));

        mRecyclerView = (RecyclerView) findViewById(R.id.nv_bc_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new BookCommentAdapter(this, mBookId, new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // There is no minimum count here: reaching the last row always calls load, and its
                // guards drop the extra calls.
                if (lm.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    load();
                }
            }
        });

        mAdapter.add(row(113));
        load();
    }

    private static BookCommentTO row(int viewType) {
        BookCommentTO row = new BookCommentTO();
        row.viewType = viewType;
        return row;
    }

    private void load() {
        if (isLoading || mComplete) {
            return;
        }
        isLoading = true;
        mAdapter.a();
        // begin is fixed before the request so the callback judges the page it actually asked for;
        // begin 0 marks the first page.
        final int begin = mAdapter.d();
        ApiClient.request(ApiUrls.getCommentList(mBookId, TYPE_ALL, NUM, begin), new ResponseCallback<List<BookCommentTO>>() {
            @Override
            public List<BookCommentTO> parse(String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    // Only a response with st 1 counts. Any other st, or a body that is not valid
                    // JSON, gives null.
                    return object.optInt("st") == 1 ? BookCommentTO.parseList(object.optJSONArray("dt")) : null;
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(List<BookCommentTO> comments) {
                if (isFinishing()) {
                    return;
                }
                // A null list is handled like a failed request, and mComplete is left as it was,
                // so a retry can load again.
                if (comments == null) {
                    mAdapter.b();
                    return;
                }
                // A page shorter than NUM is the last one: with 4 of 10 comments, mComplete turns
                // true. An empty first page sets it too, so no request ever follows the empty row.
                mComplete = comments.size() < NUM;
                if (begin == 0 && comments.isEmpty()) {
                    // 没有评论：只显示空行
                    mAdapter.clear();
                    mAdapter.add(row(112));
                    return;
                }
                // 评论插在底部行之前
                mAdapter.a(mAdapter.e(), comments);
                if (mComplete) {
                    mAdapter.c();
                }
                if (begin == 0) {
                    // 第一页插在底部行之前，列表回到顶部
                    mRecyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mAdapter.b();
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }
        });
    }
}
