/*
 * Shows a paged list of books for a type and id pair in a RecyclerView, with a LoadingPage over it
 * until the first page arrives. reload, request, the retry runnables and the scroll listener all
 * end in load. load asks ApiClient for NUM books after a lastBookId cursor, parses the reply with
 * BookClickParser and passes the books to addList. A footer row is added after the first page and
 * stays behind every later insert, and nextPage reads the cursor from the row just before it.
 * isLoading lets only one request run at a time, and mGeneration lets reload discard replies to
 * earlier requests.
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

import com.free.hot.novel.newversion.adapter.BookCityAdapter;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.to.parser.BookClickParser;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.ikan.novel.R;
import com.zh.base.thread.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListPage extends LinearLayout {

    Activity mActivity;
    RecyclerView mRecyclerView;
    LoadingPage mLoadingPage;
    BookCityAdapter blAdapter;
    /**
     * Holds only the most recent page: each successful reply replaces it rather than adding to it.
     */
    ArrayList<com.zh.base.module.BookItem> mList = new ArrayList<>();
    /**
     * Cursor sent to the server; 0 asks for the first page, otherwise it is the bookId of the last
     * book shown.
     */
    long mLastBookId;
    /**
     * Query arguments saved by request or reload so that nextPage and the retry runnable can
     * repeat them.
     */
    int mType;
    int mId;
    /**
     * Guards load() so that only one request is in flight at a time. It is set before the request
     * starts and cleared in onFinish, or by reload() when it starts over.
     */
    private volatile boolean isLoading = false;
    /**
     * Bumped by reload() so that replies to requests started before it are ignored.
     */
    private volatile int mGeneration = 0;
    /**
     * Page size. A reply shorter than this marks the list complete, and the scroll listener only
     * loads more once the adapter holds at least this many rows.
     */
    final static int NUM = 10;

    public BookListPage(Context context) {
        super(context);
        initPage(context);
    }

    public BookListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPage(context);
    }

    private void initPage(Context context) {
        // The context is cast, so the page must be created with an Activity context or this throws
        // ClassCastException.
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.nv_book_list_page, this);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.nv_blp_recyclerview);
        mLoadingPage = (LoadingPage) v.findViewById(R.id.nv_blp_loading_layout);
        // Retry action for the loading page: hides the list, shows the loading view again and asks
        // for the next page from the current cursor.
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
        blAdapter = new BookCityAdapter(mActivity, new Runnable() {
            @Override
            public void run() {
                nextPage();
            }
        });
        mRecyclerView.setAdapter(blAdapter);
        initRecyclerView();
    }

    private void loadingOver() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingPage.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last attached child is the bottom-most row laid out; it is null when the
                // list has no children yet.
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView != null) {
                    int lastPos = recyclerView.getLayoutManager().getPosition(lastView);
                    // Loads more only when the last adapter position is on screen and at least NUM
                    // rows exist. Repeated triggers during one scroll are dropped by load's
                    // isLoading check.
                    if (blAdapter.getItemCount() >= NUM && lastPos == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // State 0 is idle; the call is skipped only when the list is both
                        // scrolling and in the middle of a layout pass.
                        if (mRecyclerView.getScrollState() == 0 || !mRecyclerView.isComputingLayout()) {
                            nextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts over for a new type and id. It empties the adapter, resets the cursor, bumps the
     * generation so pending replies are ignored, and clears isLoading so the new load is not
     * blocked by the old request.
     */
    public void reload(int type, int id) {
        blAdapter.clear();
        mType = type;
        mId = id;
        mLastBookId = 0;
        mGeneration++;
        // After the generation bump the old request's onFinish no longer clears the flag, so it
        // has to be cleared here.
        isLoading = false;
        load(type, id, 0, NUM);
        // Registers the same retry action as initView again.
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.GONE);
                mLoadingPage.setVisibility(View.VISIBLE);
                nextPage();
            }
        });
    }

    /**
     * Unlike reload, this keeps the adapter rows and the generation, and load does nothing if a
     * request is already in flight.
     */
    public void request(int type, int id) {
        mType = type;
        mId = id;
        mLastBookId = 0;
        load(type, id, 0, NUM);
    }

    private void nextPage() {
        // With one row or fewer (empty, or only the footer) the cursor goes back to 0. Otherwise
        // the row at count-2 is the last book before the footer: with 10 books and a footer the
        // count is 11, so index 9 supplies lastBookId.
        if (blAdapter.getItemCount() <= 1) {
            mLastBookId = 0;
        } else {
            mLastBookId = blAdapter.getItem(blAdapter.getItemCount() - 2).bookId;
        }
        load(mType, mId, mLastBookId, NUM);
    }

    /**
     * synchronized together with the isLoading check lets only one request start. The flag stays
     * set until onFinish of the same generation runs or reload clears it.
     */
    private synchronized void load(final int type, final int id, final long lastBookId, int num) {
        if (!isLoading) {
            Logger.logInfo("滑动到底部。。loading。。。。。。。。。");
            isLoading = true;
            // Captured so that every callback can tell whether reload has run since this request
            // started.
            final int generation = mGeneration;
            blAdapter.showLoading();
            ApiClient.request(ApiUrls.getBookList(type, id, lastBookId, num), new ResponseCallback() {
                public ArrayList<com.zh.base.module.BookItem> parseJson(String jsonData) {
                    JSONObject object = null;
                    // A malformed reply is only printed, and the parser is then given null.
                    try {
                        object = new JSONObject(jsonData);
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                    BookClickParser bookClickParser = new BookClickParser();
                    ArrayList<com.zh.base.module.BookItem> loadedBooks = bookClickParser.parser(object);
                    return loadedBooks;
                }

                @Override
                public Object parse(String jsonData) {
                    return parseJson(jsonData);
                }

                @Override
                public void onSuccess(Object result) {
                    ArrayList<com.zh.base.module.BookItem> loadedBooks = (ArrayList<com.zh.base.module.BookItem>) result;
                    onBooksLoaded(loadedBooks);
                }

                public void onBooksLoaded(ArrayList<com.zh.base.module.BookItem> loadedBooks) {
                    // The base onSuccess runs before the stale-reply check, so it runs for every
                    // reply.
                    super.onSuccess(loadedBooks);
                    // A reply from before the last reload is dropped so that it cannot add old
                    // rows to the new list.
                    if (generation != mGeneration) {
                        return;
                    }
                    mList = loadedBooks;
                    // Fewer than NUM books, such as 7 of 10, means there is no more to fetch, so
                    // the footer shows the end state.
                    if (mList.size() < NUM) {
                        blAdapter.showComplete();
                    }
                    addList(mList);
                    loadingOver();
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    super.onFailure(code, errorMessage);
                    if (generation != mGeneration) {
                        return;
                    }
                    // Marks the footer as failed and puts the loading page into its failed state.
                    blAdapter.showError();
                    mLoadingPage.loadingFailed();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Only the current generation clears the flag; an old request finishing late
                    // would otherwise reopen the guard while a newer request is still running.
                    if (generation == mGeneration) {
                        isLoading = false;
                    }
                }
            });
        }
    }

    /**
     * On the first page the books go in from position 0, then the footer is appended and the list
     * scrolls to the top. Later pages go in after the last book, ahead of the footer.
     */
    private void addList(ArrayList<com.zh.base.module.BookItem> list) {
        if (blAdapter.getItemCount() == 0) {
            insertAllList(list, false);
            addFooter();
            mRecyclerView.scrollToPosition(0);
        } else {
            insertAllList(list, true);
        }
    }

    private void insertAllList(ArrayList<com.zh.base.module.BookItem> list, boolean insertToInsertIndex) {
        // Insert after the last real book; falls back to the start when there is none
        int insertPosition = 0;
        // Scans from the end for the last row with a positive bookId, so that rows after it, such
        // as the footer, stay behind the new books.
        for (int i = blAdapter.getItemCount() - 1; i >= 0; i--) {
            com.zh.base.module.BookItem to = blAdapter.getItem(i);
            if (to != null && to.bookId > 0) {
                insertPosition = i;
                break;
            }
        }
        int size = list.size();
        // With the flag set, the new rows start one past that book: with books at 0..9 and the
        // footer at 10, a new page fills position 10 onward and the footer moves down. If no row
        // has a positive bookId, insertPosition stays 0 and the first new row goes to position 1.
        int insertIndex = insertToInsertIndex == true ? 1 : 0;
        for (int i = 0; i < size; i++) {
            blAdapter.add(insertPosition + insertIndex + i, list.get(i));
        }
    }

    private void addFooter() {
        // A footer-only item built by BookTOBuilder and added at the end of the adapter.
        com.zh.base.module.BookItem to = new BookTOBuilder()
                .isFooter(true)
                .build();
        blAdapter.add(to);
    }
}
