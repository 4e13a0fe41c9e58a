/*
 * Shows a paged list of items for one btid through BookCityAdapter2, keeping a LoadingPage over
 * the list until the first reply arrives. request starts at cursor 0. nextPage is called from the
 * scroll listener, the adapter's runnable or the retry action, and it uses the textId of the row
 * before the footer as the cursor. load fetches NUM items with ApiClient, parses them with
 * SimpleBookParser and hands them to addList. addList puts the first page ahead of a newly added
 * footer and later pages after the last item with a positive bookId. isLoading allows one request
 * at a time and is cleared in onFinish.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.free.hot.novel.newversion.adapter.BookCityAdapter2;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.to.parser.SimpleBookParser;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.ikan.novel.R;
import com.zh.base.thread.Logger;
import com.zh.base.module.BookItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookTextPage extends LinearLayout {

    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private LoadingPage mLoadingPage;
    private BookCityAdapter2 mAdapter;
    /**
     * Holds only the latest page; each reply replaces it.
     */
    private ArrayList<BookItem> mList = new ArrayList<>();
    /**
     * Cursor sent as lastSn: 0 for the first page, otherwise the textId of the last item before
     * the footer.
     */
    private int mLastBtid;
    private int mBtid;
    private boolean isLoading = false;
    private final static int NUM = 10;

    public BookTextPage(Context context) {
        super(context);
        initPage(context);
    }

    public BookTextPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPage(context);
    }

    private void initPage(Context context) {
        // The context is cast, so the page must be created with an Activity context.
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.nv_booktext_page, this);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.nv_blp_recyclerview);
        mLoadingPage = (LoadingPage) v.findViewById(R.id.nv_blp_loading_layout);
        // Retry action: hides the list, shows the loading page and loads from the current cursor.
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.GONE);
                mLoadingPage.setVisibility(View.VISIBLE);
                nextPage();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The runnable given to the adapter calls nextPage, the same path the scroll listener
        // uses.
        mAdapter = new BookCityAdapter2(mActivity, new Runnable() {
            @Override
            public void run() {
                nextPage();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last laid-out child; it is null when nothing is attached yet.
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView != null) {
                    int lastPos = recyclerView.getLayoutManager().getPosition(lastView);
                    // Loads more only when the last adapter position is visible and at least NUM
                    // rows exist; repeated triggers during one scroll are dropped by isLoading.
                    if (mAdapter.getItemCount() >= NUM && lastPos == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // State 0 is idle; the call is skipped only while the list is both
                        // scrolling and computing a layout.
                        if (mRecyclerView.getScrollState() == 0 || !mRecyclerView.isComputingLayout()) {
                            nextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the existing adapter rows, and does nothing while another request is in flight.
     */
    public void request(int btid) {
        mBtid = btid;
        mLastBtid = 0;
        load(mBtid, mLastBtid, NUM);
    }

    /**
     * Takes the textId of the row before the footer as the new lastSn. With one row or fewer, lastSn
     * is 0.
     */
    private void nextPage() {
        if (mAdapter.getItemCount() <= 1) {
            mLastBtid = 0;
        } else {
            mLastBtid = mAdapter.getItem(mAdapter.getItemCount() - 2).textId;
        }
        load(mBtid, mLastBtid, NUM);
    }

    /**
     * synchronized together with the isLoading check lets only one request start; nextPage calls
     * made in the meantime are ignored, not queued.
     */
    private synchronized void load(final int bkid, final int lastSn, int num) {
        if (!isLoading) {
            Logger.logInfo("滑动到底部。。loading。。。。。。。。。");
            isLoading = true;
            // The footer shows loading until the reply arrives.
            mAdapter.setFooterLoading();
            ApiClient.request(ApiUrls.getTextList(bkid, lastSn, num), new ResponseCallback() {
                public ArrayList<BookItem> parseJson(String jsonData) {
                    JSONObject object = null;
                    try {
                        // A malformed reply is only printed, and the parser then gets null.
                        object = new JSONObject(jsonData);
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                    SimpleBookParser bookClickParser = new SimpleBookParser();
                    ArrayList<BookItem> loadedBooks = bookClickParser.parser(object);
                    return loadedBooks;
                }

                @Override
                public Object parse(String jsonData) {
                    return parseJson(jsonData);
                }

                @Override
                public void onSuccess(Object result) {
                    ArrayList<BookItem> loadedBooks = (ArrayList<BookItem>) result;
                    onBooksLoaded(loadedBooks);
                }

                public void onBooksLoaded(ArrayList<BookItem> loadedBooks) {
                    super.onSuccess(loadedBooks);
                    mList = loadedBooks;
                    // A short page, for example 6 of 10, marks the footer complete so the end of
                    // the list is shown.
                    if (mList.size() < NUM) {
                        mAdapter.setFooterComplete();
                    }
                    addList(mList);
                    loadingOver();
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    super.onFailure(code, errorMessage);
                    // The footer shows the error, and the loading page is put into its failed
                    // state.
                    mAdapter.setFooterError();
                    mLoadingPage.loadingFailed();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Cleared after success and failure alike, so a failed page can be requested
                    // again.
                    isLoading = false;
                }
            });
        }
    }

    private void addList(ArrayList<BookItem> list) {
        // If the adapter is empty, the first page goes in from 0, then the footer is appended and
        // the list jumps to the top. Otherwise the new rows go after the last item with a positive
        // bookId.
        if (mAdapter.getItemCount() == 0) {
            insertAllList(list, false);
            addFooter();
            mRecyclerView.scrollToPosition(0);
        } else {
            insertAllList(list, true);
        }
    }

    private void insertAllList(ArrayList<BookItem> list, boolean insertToInsertIndex) {
        // Insert after the last real item; falls back to the start when there is none
        int insertPosition = 0;
        for (int i = mAdapter.getItemCount() - 1; i >= 0; i--) {
            BookItem to = mAdapter.getItem(i);
            if (to != null && to.bookId > 0) {
                insertPosition = i;
                break;
            }
        }
        int size = list.size();
        // With the flag set, rows start one past the item found. Items at 0..9 and a footer at 10
        // put a new page at 10 onward, pushing the footer down. If no positive bookId is found,
        // insertPosition stays 0 and the first new row lands at 1.
        int insertIndex = insertToInsertIndex == true ? 1 : 0;
        for (int i = 0; i < size; i++) {
            mAdapter.add(insertPosition + insertIndex + i, list.get(i));
        }
    }

    private void addFooter() {
        // A footer row from BookTOBuilder, added at the end of the adapter.
        BookTOBuilder toBuilder = new BookTOBuilder();
        BookItem to = toBuilder.isFooter(true).build();
        mAdapter.add(to);
    }


    /**
     * Shows the list and hides the loading page once a page has arrived.
     */
    private void loadingOver() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingPage.setVisibility(View.GONE);
    }

}
