/*
 * Shows a paged list of items for one bkid in a RecyclerView backed by BookTextAdapter, with a
 * LoadingPage in front until a load finishes. request sets the id and starts at cursor 0. Later
 * pages come through nextPage, from the scroll listener or the loading page's retry action. load
 * asks ApiClient for NUM items, parses the reply with SimpleBookParser, appends the items to mList
 * and notifies the adapter. isLoading lets only one request run, and the footer state is set
 * around each request.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.free.hot.novel.newversion.adapter.BookTextAdapter;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.to.parser.SimpleBookParser;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;
import com.zh.base.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookTextListPage extends LinearLayout {

    private LoadingPage mLoadingPage;
    private Activity mActivity;
    /**
     * Handed to the adapter when it is built; onBooksLoaded adds to it and then calls
     * notifyDataSetChanged.
     */
    private List<BookItem> mList;
    private BookTextAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Cursor for the next request, taken from the adapter's row count rather than from an item
     * field.
     */
    private int mLastSn;
    private int mBkid;

    private static final int NUM = 10;

    /**
     * Set when a request starts and cleared in its onFinish; while it is set, load does nothing.
     */
    private boolean isLoading = false;

    public BookTextListPage(Context context) {
        super(context);
        initPage(context);
    }

    public BookTextListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPage(context);
    }


    private void initPage(Context context) {
        mActivity = (Activity) context;
        // The order matters: initModule builds the adapter and layout manager, initView finds the
        // views, and initController connects them.
        initModule();
        initView();
        initController();
    }

    private void initModule() {
        mList = new ArrayList<>();
        mAdapter = new BookTextAdapter(mActivity, mList);
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.nv_book_text_list_page, this);
        mLoadingPage = (LoadingPage) v.findViewById(R.id.nv_blp_loading_layout);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.nv_blp_recyclerview);
    }

    private void initController() {
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        Drawable divider = ContextCompat.getDrawable(mActivity, R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, divider, 2));
        mRecyclerView.setAdapter(mAdapter);
        // Retry action: hides the list, shows the loading page again and requests the next page.
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.GONE);
                mLoadingPage.setVisibility(View.VISIBLE);
                nextPage();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView != null) {
                    int lastPos = recyclerView.getLayoutManager().getPosition(lastView);
                    // Needs at least NUM rows and the last adapter position on screen. State 0 is
                    // idle, and the call is skipped only when the list is scrolling and computing
                    // a layout at the same time.
                    if (mAdapter.getItemCount() >= NUM && lastPos == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (mRecyclerView.getScrollState() == 0 || !mRecyclerView.isComputingLayout()) {
                            nextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Does not clear mList, so rows already present stay and the reply is appended after them;
     * nothing happens if a request is in flight.
     */
    public void request(int bkid) {
        mBkid = bkid;
        mLastSn = 0;
        load(mBkid, mLastSn, NUM);
    }

    private void nextPage() {
        // With one row or fewer the cursor is 0; otherwise it is the row count minus one, so 11
        // rows give lastSn 10.
        if (mAdapter.getItemCount() <= 1) {
            mLastSn = 0;
        } else {
            mLastSn = mAdapter.getItemCount() - 1;
        }
        load(mBkid, mLastSn, NUM);
    }

    private synchronized void load(int bkid, final int lastSn, int num) {
        if (!isLoading) {
            isLoading = true;
            // Footer state 1 is set before the request; onFinish sets state 2 whatever the
            // outcome.
            mAdapter.setFooterState(1);
            ApiClient.request(ApiUrls.getTextList(bkid, lastSn, num), new ResponseCallback() {
                public ArrayList<BookItem> parseJson(String jsonData) {
                    JSONObject object = null;
                    try {
                        // A parse error is only printed, and the parser is then given null.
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
                    // Appends in place; mList itself is never reassigned after initModule.
                    mList.addAll(loadedBooks);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    super.onFailure(code, errorMessage);
                    // Recorded for onFinish, which runs after this and decides what to show.
                    mFailed = true;
                    mLoadingPage.loadingFailed();
                }

                // Each request gets its own callback object, so this starts out false for every
                // request.
                private boolean mFailed = false;

                @Override
                public void onFinish() {
                    // Runs after success and failure alike. It clears the guard and shows the
                    // list unless loadingFailed was called.
                    super.onFinish();
                    isLoading = false;
                    if (mFailed) {
                        mAdapter.setFooterState(2);
                    } else {
                        loadingOver();
                    }
                }
            });
        }
    }

    /**
     * Called from onFinish only when no failure was recorded.
     */
    private void loadingOver() {
        mAdapter.setFooterState(2);
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingPage.setVisibility(View.GONE);
    }

}
