/*
 * Shows a book list as a header row built from the list's own data, then its books fetched NUM at
 * a time, with a footer row always last. load is the single entry for every page request: at
 * start, from the loading page's retry, from the adapter and from scrolling to the end. isLoading
 * allows only one request at a time, and mComplete stops requests after the last page.
 * mLoadedCount is both the number of books shown and the offset of the next page.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.free.hot.novel.newversion.adapter.BookListAdapter;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.to.parser.BookClickParser;
import com.free.hot.novel.newversion.ui.LoadingPage;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 书单详情：intent 的 "BookTO" 为书单（typeId 是书单ID），列表头部是书单信息，下面分页列出书单中的书籍。
 */
public class BookCollectionDetailActivity extends BaseActivity {

    private static final int NUM = 10;

    private BookItem mCollection;
    private RecyclerView mRecyclerView;
    private LoadingPage mLoadingPage;
    private BookListAdapter mAdapter;
    /** 已加载的书籍数，作为下一页的 sn */
    private int mLoadedCount;
    private boolean mComplete;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_book_collection_detail);
        mCollection = (BookItem) getIntent().getSerializableExtra("BookTO");
        // Without the "BookTO" extra there is no list to show, so the screen closes at once.
        if (mCollection == null) {
            finish();
            return;
        }
        initTitle(R.id.nv_bcd_title, mCollection.name);

        mRecyclerView = (RecyclerView) findViewById(R.id.nv_bcd_recyclerview);
        mLoadingPage = (LoadingPage) findViewById(R.id.nv_bcd_loading_layout);
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.GONE);
                mLoadingPage.setVisibility(View.VISIBLE);
                load();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new BookListAdapter(this, new Runnable() {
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
                // Scrolling asks for more only once at least one full page is in and the last row,
                // the footer, is visible. Repeated scroll events are absorbed by the guards in
                // load.
                if (mLoadedCount >= NUM && lm.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    load();
                }
            }
        });

        // Header and footer go in before the first load, so every page lands between them.
        mAdapter.add(header());
        mAdapter.add(new BookTOBuilder().isFooter(true).build());
        load();
    }

    private BookItem header() {
        BookItem header = new BookItem();
        header.isCollectionHeader = true;
        header.typeId = mCollection.typeId;
        header.name = mCollection.name;
        // An empty headerImageUrl falls back to iconUrl, and an empty collectionIntro falls back
        // to description.
        header.headerImageUrl = TextUtils.isEmpty(mCollection.headerImageUrl) ? mCollection.iconUrl : mCollection.headerImageUrl;
        header.description = TextUtils.isEmpty(mCollection.collectionIntro) ? mCollection.description : mCollection.collectionIntro;
        return header;
    }

    private void load() {
        if (isLoading || mComplete) {
            return;
        }
        isLoading = true;
        mAdapter.a();
        ApiClient.request(ApiUrls.getBookThemeList(mCollection.typeId, mLoadedCount, NUM), new ResponseCallback<ArrayList<BookItem>>() {
            @Override
            public ArrayList<BookItem> parse(String body) {
                JSONObject object = null;
                try {
                    object = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new BookClickParser().parser(object);
            }

            @Override
            public void onSuccess(ArrayList<BookItem> books) {
                if (isFinishing()) {
                    return;
                }
                // 书籍插在底部行之前
                int insertPosition = mAdapter.getItemCount() - 1;
                // Example: with only header and footer the count is 2, so insertion starts at
                // position 1. Ten books fill positions 1 to 10, and the footer moves to 11.
                for (int i = 0; i < books.size(); i++) {
                    mAdapter.add(insertPosition + i, books.get(i));
                }
                mLoadedCount += books.size();
                // A short page ends the list: with 7 books against NUM 10, mComplete turns true
                // and load makes no further requests.
                if (books.size() < NUM) {
                    mComplete = true;
                    mAdapter.c();
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                mLoadingPage.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code, String message) {
                mAdapter.b();
                // The full-screen failure is shown only when nothing was loaded yet; later
                // failures leave the books already shown in place.
                if (mLoadedCount == 0) {
                    mLoadingPage.loadingFailed();
                }
            }

            @Override
            public void onFinish() {
                // isLoading is cleared here whatever the outcome, so the next load can start.
                isLoading = false;
            }
        });
    }
}
