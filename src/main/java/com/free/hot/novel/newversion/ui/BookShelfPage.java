/*
 * Shows the user's book shelf by feeding the same book items to a list adapter and a three-column
 * grid adapter, and shows one of them according to the saved "BOOK_SHELF_LIST" flag. Loading turns
 * BookShelfDao rows into items with a trailing footer entry, adds or drops the ad entry, requests
 * chapter metadata and hands the result to both adapters. A sync runs in stages: an optional
 * first-time import of build-in books, a background upload of build-in read records, then
 * BookShelfManager.syncBookShelf, whose result reloads the shelf. Edit mode and the shared
 * mCheckBooks selection drive the select-all and delete buttons.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.ads.AdFiller;
import com.free.hot.ads.AdItem;
import com.free.hot.ads.AdLoader;
import com.free.hot.ads.callback.AdListCallback;
import com.free.hot.accountsystem.callback.TextCallback;
import com.free.hot.accountsystem.manager.BookInfoRefresher;
import com.free.hot.novel.newversion.adapter.BookShelfGridAdapter;
import com.free.hot.novel.newversion.adapter.BookShelfListAdapter;
import com.free.hot.novel.newversion.adapter.callback.BookShelfItemListener;
import com.free.hot.novel.newversion.adapter.callback.BookShelfItemStyler;
import com.free.hot.novel.newversion.image.BookOpener;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.dialog.ConfirmDialog;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.DialogView;
import com.zh.base.readermodule.bookshelf.BuildInBooksLoader;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.Logger;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.PrefsHelper;
import com.zh.base.thread.TextUtil;
import com.zh.base.thread.ToastUtils;
import com.zh.base.thread.listener.ClickListener;
import com.zh.base.module.BookItem;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架页面。
 */
public class BookShelfPage extends LinearLayout {
    /**
     * The title bar owns the edit-mode text view that setEditMode shows and wires up; it and the
     * views below are looked up once in initView from nv_book_shelf_page.
     */
    private MainTitleLayout         mMainTitleLayout;
    private View                    mLoadingProgressBar;
    private TextView mLoadingTipsView;
    private View                    mListDiaplayArea;
    /**
     * Visible only while edit mode is on; setEditMode toggles it.
     */
    private View                    mListEditArea;
    private TextView                mDeleteBtn;
    private TextView                mSelectAllBtn;

    private RelativeLayout adLayout;
    private TextView title;
    private TextView content;
    /**
     * Each RecyclerView sits in its own swipe layout, and showList and showGrid make exactly one
     * pair visible; refreshOver stops the spinner on both so it does not matter which one started
     * the refresh.
     */
    private VpSwipeRefreshLayout vpSwipeRefreshLayout;
    private VpSwipeRefreshLayout vpSwipeRefreshLayoutGrid;
    private RecyclerView            mListRecyclerView;
    private LinearLayoutManager     mLinearLayoutManager;

    private RecyclerView mGridRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Ten-second fallback started by syncBookShelfList; it hides the progress bar and stops the
     * spinners if no shelf load has happened, and loadBookShelfList cancels it once data arrives.
     */
    private CountDownTimer          mTimer;
    /**
     * Non-null only while an upload task runs, so startSyncBuildInBooksTask does not start a
     * second one; onPostExecute resets it.
     */
    private SyncBuildInBooksTask mSyncBuildInBooksTask;

    private CustomProgressDialog mProgressDialog;

    /**
     * Items selected in whichever adapter last reported a change; it is replaced from
     * getSelectedItems after every check, long click or select-all, and bookShelfList2BookTo reads
     * it to keep checks across reloads.
     */
    private List<BookItem>          mCheckBooks;
    /**
     * Shelf items that are neither hidden nor of book type 2, set by updateData; the select-all
     * label and button compare the selection size against this count.
     */
    private List<BookItem>          mAllBooks;

    private BookShelfListAdapter mBookShelfListAdapter;
    private BookShelfGridAdapter mBookShelfGridAdapter;

    /**
     * Shelf entry built from the second ad in initAd; addOrRemoveBookAd puts it at index 0 only
     * while isAdBookLoaded is true.
     */
    private BookItem mAdBook = new BookItem();
    /**
     * Ad data behind mAdBook; the adapters' onAdClick reads its ad type, and it starts as an empty
     * AdItem until a second ad arrives.
     */
    private AdItem mAdbookBean = new AdItem();
    private boolean isAdBookLoaded  = false;

    /**
     * Set at the start of syncBookShelfList and cleared only after phase 2 reloads the shelf, so
     * pull-to-refresh gestures during a sync are ignored.
     */
    private boolean isSyncingBookShelf;
    private boolean isEditMode;

    private Activity mActivity;

    private OnFunListener mOnFunListener;


    /**
     * The context must be an Activity, since it is cast here and later used for runOnUiThread,
     * dialogs and broadcasts; any other context type throws ClassCastException.
     */
    public BookShelfPage(Context context) {
        super(context);
        mActivity = (Activity) context;
        setBackgroundColor(AppContext.getContext().getResources().getColor(com.base.R.color.book_shelf_bg));
        setOrientation(LinearLayout.VERTICAL);

        initView();
    }

    private void initView() {
        // Inflating into this page attaches the layout's views as children, so the findViewById
        // calls below search them directly.
        LayoutInflater.from(getContext()).inflate(R.layout.nv_book_shelf_page, this);

        initTitleLayout();

        mLoadingProgressBar = findViewById(R.id.nv_loading_progressbar);
         mLoadingTipsView = (TextView) findViewById(R.id.nv_loading_tips);
        mListDiaplayArea  = findViewById(R.id.nv_display_area);
        mListEditArea = findViewById(R.id.nv_edit_area);
        adLayout = (RelativeLayout)findViewById(R.id.ad_banner);
        title = (TextView)findViewById(R.id.ad_title_tv);
        content = (TextView)findViewById(R.id.ad_desc_tv);

        mSelectAllBtn = (TextView) findViewById(R.id.btn_select_all);
        mSelectAllBtn.setOnClickListener(mOnClickListener);
        mDeleteBtn = (TextView) findViewById(R.id.btn_delete);
        mDeleteBtn.setOnClickListener(mOnClickListener);
        findViewById(R.id.nv_bsp_result_btn).setOnClickListener(mOnClickListener);

        vpSwipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        vpSwipeRefreshLayoutGrid = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout_grid);

        // UD-slide list
        mListRecyclerView = (RecyclerView) findViewById(R.id.nv_list_recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false);
        mListRecyclerView.setLayoutManager(mLinearLayoutManager);

        mBookShelfListAdapter = new BookShelfListAdapter(mActivity);
        // Ad styling requests from the list adapter go to requestBookAd, the same method the grid
        // adapter uses.
        mBookShelfListAdapter.setItemStyler(new BookShelfItemStyler() {
            @Override
            public void applyStyle(ViewGroup itemContainer, ViewGroup adContainer, TextView adTitle, TextView adDesc) {
                requestBookAd(itemContainer, adContainer, adTitle, adDesc);
            }
        });
        mBookShelfListAdapter.setItemListener(new BookShelfItemListener() {

            @Override
            public void onItemCheckedChanged(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, boolean selected) {
                BookShelfListAdapter bookShelfListAdapter = (BookShelfListAdapter) adapter;
                // Any check change replaces the shared selection with this adapter's selected
                // items, then updates the select-all label to match.
                mCheckBooks = bookShelfListAdapter.getSelectedItems();
                refreshSelectAllText();
            }

            @Override
            public void onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position) {
                BookShelfListAdapter bookShelfListAdapter = (BookShelfListAdapter) adapter;
                // The "1" argument is passed to BookOpener unchanged, and the read is tracked with
                // the shelf label 书架 as its source.
                BookOpener.openBookFromItem(mActivity, bookShelfListAdapter.getItem(position), "1");
                Analytics.getInstance().trackReadBookBy("书架");
            }

            @Override
            public void onItemLongClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position) {
                BookShelfListAdapter bookShelfListAdapter = (BookShelfListAdapter) adapter;
                // A long click both selects the pressed item and enters edit mode, so the edit bar
                // appears with one book already checked.
                bookShelfListAdapter.setItemSelected(position, true);
                setEditMode(true);

                mCheckBooks = bookShelfListAdapter.getSelectedItems();
                refreshSelectAllText();
            }

            @Override
            public void onAdClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position, ViewGroup viewGroup) {
                // Only ads of type "own" open anything: they are copied into a BookItem by
                // AdFiller and sent through the book-city dispatcher, while other types do nothing
                // here.
                if (mAdbookBean.getAdType().equals("own")) {
                    BookItem bookItem = new BookItem();
                    AdFiller.fillAdModel(bookItem, mAdbookBean);
                    BookCityOnClickDispatcher.dispatch(mActivity, bookItem);
                }
            }

        });
        mListRecyclerView.setAdapter(mBookShelfListAdapter);

        // Grid List
        mGridRecyclerView = (RecyclerView) findViewById(R.id.nv_grid_recyclerview);

        // Three columns per row in grid mode.
        mGridLayoutManager = new GridLayoutManager(mActivity, 3);
        mGridRecyclerView.setLayoutManager(mGridLayoutManager);

        mBookShelfGridAdapter = new BookShelfGridAdapter(mActivity);
        mBookShelfGridAdapter.setItemStyler(new BookShelfItemStyler() {
            @Override
            public void applyStyle(ViewGroup itemContainer, ViewGroup adContainer, TextView adTitle, TextView adDesc) {
                requestBookAd(itemContainer, adContainer, adTitle, adDesc);
            }
        });
        // Mirrors the list adapter's listener so selection, opening, edit mode and ad clicks
        // behave the same in grid mode.
        mBookShelfGridAdapter.setItemListener(new BookShelfItemListener() {

            @Override
            public void onItemCheckedChanged(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, boolean selected) {
                BookShelfGridAdapter bookShelfGridAdapter = (BookShelfGridAdapter) adapter;
                mCheckBooks = bookShelfGridAdapter.getSelectedItems();
                refreshSelectAllText();
            }

            @Override
            public void onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position) {
                BookShelfGridAdapter bookShelfGridAdapter = (BookShelfGridAdapter) adapter;
                BookOpener.openBookFromItem(mActivity, bookShelfGridAdapter.getItem(position), "1");
                Analytics.getInstance().trackReadBookBy("书架");
            }

            @Override
            public void onItemLongClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position) {
                BookShelfGridAdapter bookShelfGridAdapter = (BookShelfGridAdapter) adapter;
                bookShelfGridAdapter.setItemSelected(position, true);
                setEditMode(true);

                mCheckBooks = bookShelfGridAdapter.getSelectedItems();
                refreshSelectAllText();
            }

            @Override
            public void onAdClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder vh, int position, ViewGroup viewGroup) {
                if (mAdbookBean.getAdType().equals("own")) {
                    BookItem bookItem = new BookItem();
                    AdFiller.fillAdModel(bookItem, mAdbookBean);
                    BookCityOnClickDispatcher.dispatch(mActivity, bookItem);
                }
            }

        });
        mGridRecyclerView.setAdapter(mBookShelfGridAdapter);

        // Ads are requested after both adapters exist, and the refresh listeners are attached
        // last.
        initAd();
        initRefresh();
    }

    private void initRefresh() {
        vpSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme1),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme2),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme3),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme4));
        // Without a network the gesture only shows a toast and stops the spinner; otherwise it
        // starts a full sync, which syncBookShelfList ignores if one is already running.
        vpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(mActivity, R.string.not_network, Toast.LENGTH_SHORT).show();
                    refreshOver();
                } else {
                    syncBookShelfList();
                }
            }
        });

        vpSwipeRefreshLayoutGrid.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme1),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme2),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme3),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme4));
        // Same handling for the grid's swipe layout, so either view can trigger the sync.
        vpSwipeRefreshLayoutGrid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(mActivity, R.string.not_network, Toast.LENGTH_SHORT).show();
                    refreshOver();
                } else {
                    syncBookShelfList();
                }
            }
        });
    }

    /**
     * Stops the refresh spinners of both swipe layouts after a 200 ms delay on the main handler,
     * whichever one is showing; it runs on every path that ends a refresh, including the sync
     * timer, the build-in import callbacks and each shelf load.
     */
    private void refreshOver(){
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vpSwipeRefreshLayout.isRefreshing())
                {
                    vpSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 200);

        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vpSwipeRefreshLayoutGrid.isRefreshing())
                {
                    vpSwipeRefreshLayoutGrid.setRefreshing(false);
                }
            }
        }, 200);
    }

    private void initTitleLayout() {
        mMainTitleLayout = (MainTitleLayout) findViewById(R.id.nv_bsp_title_layout);
        mMainTitleLayout.selectBookShelf();
    }

    /**
     * Lets the host anchor its own UI to the title bar's more button.
     */
    public View getMoreView() {
        return mMainTitleLayout.getMoreView();
    }

    public void setMainTitleLayoutOnFunListener(MainTitleLayout.OnFunListener onFunListener) {
        // A null listener is ignored, so the title bar keeps whatever listener it had.
        if (onFunListener != null) {
            mMainTitleLayout.setOnFunListener(onFunListener);
        }
    }

    private void requestBookAd(final ViewGroup container, ViewGroup adContainer, TextView adTitle, TextView adDesc) {
    }

    /**
     * The banner stays hidden unless an "own" ad arrives. With one ad it fills the banner; with
     * two, the first fills the banner and the second becomes the shelf ad entry; any other count
     * changes nothing, and an error leaves the page as it was.
     */
    private void initAd() {

        adLayout.setVisibility(View.GONE);

        AdLoader.getInstance(mActivity).loadAds("20000", "20002", new AdListCallback() {
            @Override
            public void onLoaded(final List<AdItem> list) {
                switch (list.size()) {
                    case 1:
                        // Banner handling is posted to the UI thread because it touches views;
                        // type values other than "sdk" and "own" are skipped.
                        if (list.get(0).getAdType().equals("sdk")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestSDKAd();
                                }
                            });
                        } else if (list.get(0).getAdType().equals("own")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestOwnMsg(list);
                                }
                            });
                        }
                        break;
                    case 2:
                        if (list.get(0).getAdType().equals("sdk")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestSDKAd();
                                }
                            });
                        } else if (list.get(0).getAdType().equals("own")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestOwnMsg(list);
                                }
                            });
                        }
                        // The second ad only sets fields on mAdBook, not views, so it is applied
                        // directly; the entry appears at the next shelf load through
                        // addOrRemoveBookAd.
                        if (list.get(1).getAdType().equals("sdk")) {
                            isAdBookLoaded  = true;
                            mAdbookBean = list.get(1);
                            // Both ad types set a chapter sum of 2 on the entry; only own ads also
                            // carry a name, description and book id.
                            mAdBook.setChapterSum(2);
                            mAdBook.setIconUrl(list.get(1).getIconUrl());
                            mAdBook.setSdk(true);
                        } else if (list.get(1).getAdType().equals("own")) {
                            isAdBookLoaded  = true;
                            mAdbookBean = list.get(1);
                            mAdBook.setChapterSum(2);
                            mAdBook.setIconUrl(list.get(1).getIconUrl());
                            // The literal text "null" in the ad data is treated as missing, so the
                            // entry gets an empty name; the same check applies to the description.
                            if (list.get(1).getTitle().equals("null")) {
                                mAdBook.setName("");
                            } else {
                                mAdBook.setName(list.get(1).getTitle());
                            }
                            if ("null".equals(list.get(1).getDesc())) {
                                mAdBook.setDescription("");
                            } else {
                                mAdBook.setDescription(list.get(1).getDesc());
                            }
                            // The ad's show count is stored as the book id, and addOrRemoveBookAd
                            // compares this id with shelf books when deciding whether to add the
                            // entry.
                            mAdBook.setBookId(list.get(1).getShowCount());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Fills the banner from the first ad only and makes it visible; a click builds on the BookItem
     * made from the same ad and hands it to the book-city dispatcher. A null or empty list leaves
     * the banner hidden.
     */
    private void requestOwnMsg(List<AdItem> list) {
        if (list != null && list.size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
            title.setText(list.get(0).getTitle());
            content.setText(list.get(0).getDesc());

            // Built once per call and captured by the listener set below, which replaces any
            // listener from an earlier call.
            final BookItem bookItem = new BookItem();
            bookItem.setClickCount(list.get(0).getClickCount());
            bookItem.setBookId(list.get(0).getShowCount());
            bookItem.setName(list.get(0).getTitle());
            bookItem.setDescription(list.get(0).getDesc());
            bookItem.setIconUrl(list.get(0).getIconUrl());
            bookItem.setPriority(list.get(0).getPriority());
            bookItem.setExtraInfo(list.get(0).getExtraInfo());


            adLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookCityOnClickDispatcher.dispatch(mActivity, bookItem);
                }
            });
        }
    }

    private void requestSDKAd() {
    }

    /**
     * Picks list or grid from the saved flag, using grid when it is unset, then either syncs or
     * reloads from the local database. A sync runs when more than three hours (3 * 60 * 60 * 1000
     * = 10,800,000 ms) have passed since the stored "REFRESH_BOOK_SHAPTER" time; a missing time
     * reads as 0, so the first call syncs.
     */
    public void refreshBookShelfList() {
        boolean isList = PrefsHelper.getInstance().getBoolean("BOOK_SHELF_LIST", false);
        if (isList){
            showList();
        } else {
            showGrid();
        }

        long timeDiff = System.currentTimeMillis() - PrefsHelper.getInstance().getLong("REFRESH_BOOK_SHAPTER", 0);
        if (timeDiff > 3 * 60 * 60 * 1000) {
            // The timestamp is written before the sync starts, so a failed sync still waits
            // another three hours before the next automatic one.
            PrefsHelper.getInstance().putLong("REFRESH_BOOK_SHAPTER", System.currentTimeMillis());
            syncBookShelfList();
        } else {
            loadBookShelfList();
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Switches visibility only; updateData feeds both adapters, so a notify is enough to redraw
     * the one now shown.
     */
    private void showList() {
        mListRecyclerView.setVisibility(View.VISIBLE);
        mGridRecyclerView.setVisibility(View.GONE);
        vpSwipeRefreshLayoutGrid.setVisibility(View.GONE);
        vpSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mBookShelfListAdapter.notifyDataSetChanged();
    }

    private void showGrid() {
        mListRecyclerView.setVisibility(View.GONE);
        mGridRecyclerView.setVisibility(View.VISIBLE);
        vpSwipeRefreshLayoutGrid.setVisibility(View.VISIBLE);
        vpSwipeRefreshLayout.setVisibility(View.GONE);
        mBookShelfGridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the edit bar and the title's edit-mode text, tells the OnFunListener and both
     * adapters, then records the state. Entering edit mode makes the title text leave edit mode
     * when clicked; leaving it empties the current selection list.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            mListEditArea.setVisibility(View.VISIBLE);
            mMainTitleLayout.getEditModeTextView().setVisibility(View.VISIBLE);
            mMainTitleLayout.getEditModeTextView().setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    setEditMode(false);
                }
            });
        } else {
            mListEditArea.setVisibility(View.GONE);
            mMainTitleLayout.getEditModeTextView().setVisibility(View.GONE);
            if (mCheckBooks != null) {
                // Clears the list object in place, so any other holder of the same reference sees
                // it empty too.
                mCheckBooks.clear();
            }
        }

        if (mOnFunListener != null) {
            mOnFunListener.isEditMode(isEdit);
        }

        mBookShelfListAdapter.setEditMode(isEdit);
        mBookShelfGridAdapter.setEditMode(isEdit);
        isEditMode = isEdit;
    }

    /**
     * Shows the unselect-all label and icon when the selection size equals the number of real
     * books, otherwise the select-all ones. For example, with 5 real books and 5 selected it
     * offers to unselect; with 4 selected it offers to select all. It reads mAllBooks, which
     * updateData sets.
     */
    private void refreshSelectAllText() {
        if (mCheckBooks != null && mCheckBooks.size() == mAllBooks.size()) {
            mSelectAllBtn.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_bookshelf_unselect),null,null);
            mSelectAllBtn.setText(R.string.label_unselect_all);
        } else {
            mSelectAllBtn.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_bookshelf_select),null,null);
            mSelectAllBtn.setText(R.string.label_select_all);
        }
    }

    /**
     * Reloads from every row stored in BookShelfDao.
     */
    public void loadBookShelfList() {
        loadBookShelfList(BookShelfDao.findAll());
    }

    /**
     * An empty result forces edit mode off; otherwise the current mode is pushed again so both
     * adapters and the listener stay in step. The sync timer is cancelled because data has
     * arrived, then the rows are converted, the ad entry is added or dropped, chapter metadata is
     * requested and both adapters receive the list.
     */
    public void loadBookShelfList(List<BookShelfList> bookShelfList) {
        if (bookShelfList.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(isEditMode);
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
        mLoadingProgressBar.setVisibility(View.GONE);

        ArrayList<BookItem> bookList = bookShelfList2BookTo(bookShelfList);
        // Order matters: addOrRemoveBookAd relies on the footer placement from
        // bookShelfList2BookTo, and refreshChapterMessage holds the same list object, ad entry
        // included, that updateData hands to the adapters, so its later edits to these items show
        // up after a redraw.
        addOrRemoveBookAd(bookList);
        refreshChapterMessage(bookList);
        updateData(bookList);

        refreshOver();
    }

    /**
     * Both adapters get the same list, then mAllBooks is recomputed so the select-all check uses
     * the new contents; whether the footer and ad entry count as real books depends on their
     * hidden flag and book type.
     */
    private void updateData(List<BookItem> bookList){
        // List
        mBookShelfListAdapter.clear();
        mBookShelfListAdapter.addAll(bookList);
        mBookShelfListAdapter.notifyDataSetChanged();

        // Grid
        mBookShelfGridAdapter.clear();
        mBookShelfGridAdapter.addAll(bookList);
        mBookShelfGridAdapter.notifyDataSetChanged();

        mAllBooks = findRealBooks(bookList);
    }


    /**
     * Sends all book ids to refresh their chapter metadata. With several books the ids are joined
     * with a trailing separator, for example "12;34;". A single entry is sent bare, as "12". An
     * empty shelf (its footer removed by addOrRemoveBookAd) sends nothing.
     */
    private void refreshChapterMessage(final List<BookItem> bookList) {
        if (bookList != null && !bookList.isEmpty()) {
            String id = "";
            if (bookList.size() > 1) {
                for (int i = 0 ; i < bookList.size(); i++) {
                    id = id + bookList.get(i).getBookId() + ";";
                }
            } else {
                id = String.valueOf(bookList.get(0).getBookId());
            }

            BookInfoRefresher.getInstance().refreshBookInfo(id, new TextCallback() {
                @Override
                public void onSuccess(String bookInfo) {
                    Logger.logError(bookInfo);
                    try {
                        JSONObject jsonObject = new JSONObject(bookInfo);
                        // Only a status of 1 is handled; any other status leaves the items and the
                        // database untouched.
                        int st = jsonObject.optInt("st");

                        if(st == 1){
                            // Each entry of dt becomes a BookItem holding only the fields present:
                            // bkid as book id, lrbon as chapter name, vlun as ending chapter name,
                            // tag as book tag and vct as chapter sum.
                            JSONArray jsonArray = jsonObject.optJSONArray("dt");
                            List<BookItem> chapters = new ArrayList<BookItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                BookItem bookItem = new BookItem();
                                if(jsonArray.getJSONObject(i).has("bkid")){
                                    bookItem.setBookId(jsonArray.getJSONObject(i).optInt("bkid"));
                                }
                                if(jsonArray.getJSONObject(i).has("lrbon")){
                                    bookItem.setChapterName(jsonArray.getJSONObject(i).optString("lrbon"));
                                }
                                if(jsonArray.getJSONObject(i).has("vlun")){
                                    bookItem.setChapterEndingName(jsonArray.getJSONObject(i).optString("vlun"));
                                }
                                if(jsonArray.getJSONObject(i).has("tag")){
                                    bookItem.setBookTag(jsonArray.getJSONObject(i).optString("tag"));
                                }
                                if(jsonArray.getJSONObject(i).has("vct")){
                                    bookItem.setChapterSum(jsonArray.getJSONObject(i).optInt("vct"));
                                }
                                chapters.add(bookItem);
                            }
                            // Pairs every shelf item with every reply entry by book id. A match is
                            // applied only when the item's ending chapter name is an empty string,
                            // neither null nor filled. For example, book 12 with ending name ""
                            // and a reply entry for 12 with vct 300 gets a chapter sum of 300 plus
                            // the reply's tag and ending name, and the same values are written
                            // through BookShelfDao.updateChapterMeta.
                            for (int i = 0 ; i < bookList.size(); i++) {
                                for (int j = 0; j < chapters.size(); j++) {
                                    BookItem book = bookList.get(i);
                                    BookItem chapter = chapters.get(j);

                                    if (chapter == null) {
                                        return;
                                    }

                                    if (book != null && book.getBookId() == chapter.getBookId() && (book.getChapterEndingName() != null && book.getChapterEndingName().equals(""))) {
                                        book.setBookTag(chapter.getBookTag());
                                        book.setChapterEndingName(chapter.getChapterEndingName());
                                        book.setChapterSum(chapter.getChapterSum());
                                        BookShelfList bookShelfList = new BookShelfList();
                                        bookShelfList.setBookId(book.getBookId());
                                        bookShelfList.setChapterEndingName(book.getChapterEndingName());
                                        bookShelfList.setBookTag(book.getBookTag());
                                        bookShelfList.setChapterSum(book.getChapterSum());
                                        BookShelfDao.updateChapterMeta(bookShelfList);
                                        isRefresh = true;
                                    }
                                }
                            }

                            // The adapters are redrawn on the UI thread only when isRefresh is
                            // set; otherwise the items changed above are left for the next load to
                            // show.
                            if (!isRefresh) {
                                isRefresh = false;

                            } else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateData(bookList);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply follows the same rule, so values already written into
                        // the items before the error are shown if isRefresh is set.
                        if (!isRefresh) {
                            isRefresh = false;

                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateData(bookList);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request follows the same rule as a parse error.
                    if (!isRefresh) {
                        isRefresh = false;

                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateData(bookList);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Set to true when a chapter update is applied; this class only ever assigns true, or false
     * when it is already false, so once set it stays set for later callbacks.
     */
    boolean isRefresh = false;
    /**
     * With an ad loaded, the entry goes to index 0 unless a shelf book has the same id and the
     * same non-empty author as the entry; when the entry is marked as a footer the check is
     * skipped and it is added. Without an ad, a footer at index 0 is removed; bookShelfList2BookTo
     * puts a footer first only when the shelf is empty, so an empty shelf becomes an empty list
     * while a non-empty shelf keeps its trailing footer.
     */
    private void addOrRemoveBookAd(List<BookItem> books) {
        if (isAdBookLoaded) {
            boolean shouldAdd = true;
            if (!mAdBook.isFooter()) {
                for (int i = 0; i < books.size(); i++) {
                    if (books.get(i).getBookId() == mAdBook.getBookId() && !TextUtil.isEmptyOrNull(books.get(i).getAuthor())
                            && !TextUtil.isEmptyOrNull(mAdBook.getAuthor()) && books.get(i).getAuthor().equals(mAdBook.getAuthor())) {
                        shouldAdd = false;
                        Logger.logRawInfo("testAd", books.get(i).getAuthor() + " " + mAdBook.getBookId());
                        break;
                    }
                }
            }
            if (shouldAdd) {
                books.add(0, mAdBook);
            }
        } else {
            // bookShelfList2BookTo never returns an empty list, so index 0 exists here.
            if (books.get(0).isFooter()) {
                books.remove(0);
            }
        }
    }

    /**
     * Keeps items that are not hidden and whose book type is not 2, in their original order, in a
     * new list so the adapters' list is not changed.
     */
    private List<BookItem> findRealBooks(List<BookItem> books) {
        List<BookItem> realBooks = new ArrayList<BookItem>();
        for (int i = 0; i < books.size(); i++) {
            BookItem bookItem = books.get(i);
            if (!bookItem.hidden && bookItem.bookType != 2) {
                realBooks.add(bookItem);
            }
        }
        return realBooks;
    }

    /**
     * Returns at once if a sync is in progress. Otherwise it shows the progress bar with a
     * ten-second fallback timer, imports build-in books on the first run, then starts the upload
     * task, whose completion runs phase 2 and finally clears isSyncingBookShelf.
     */
    public void syncBookShelfList() {
        if (isSyncingBookShelf) {
            return;
        }
        isSyncingBookShelf = true;

        mLoadingProgressBar.setVisibility(View.VISIBLE);
        // Ten seconds with one-second ticks; ticks do nothing, and only the finish hides the
        // progress bar and stops the spinners.
        mTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mLoadingProgressBar != null) {
                    mLoadingProgressBar.setVisibility(View.GONE);
                }
                refreshOver();
            }
        };
        mTimer.start();
        mLoadingTipsView.setText(R.string.syncing_tips);

        boolean firstImport = PrefsHelper.getInstance().getBoolean("FIRST_IMPORT_BUILDIN_BOOKS", true);
        // The first-run flag defaults to true, so a fresh install loads build-in books before
        // syncing.
        if (firstImport) {
            BuildInBooksLoader.loadBuildInBooks(new BuildInBooksLoader.LoadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoaded(List<BookShelfList> bookList) {
                    // Loaded rows are marked online and stored with their chapter metadata; an
                    // empty result falls back to importing the bundled books. In every case the
                    // upload task follows.
                    final int size = bookList.size();
                    if (size == 0) {
                        // Nothing was loaded, so import the build-in books
                        BuildInBooksLoader.importBuildInBooks(getContext());
                    } else {
                        for (int i = 0; i < size; i++) {
                            BookShelfList book = bookList.get(i);
                            book.setOnline(true);
                            BookShelfDao.saveOrUpdate(book);
                            BookShelfDao.updateChapterMeta(book);
                        }
                    }
                    startSyncBuildInBooksTask();
                    refreshOver();
                }

                @Override
                public void onFailure() {
                    BuildInBooksLoader.importBuildInBooks(getContext());
                    startSyncBuildInBooksTask();
                    refreshOver();
                }
            });

            // The flag is cleared right after the load is started rather than in its callbacks, so
            // a second call does not import again even if the first load has not finished or
            // fails.
            PrefsHelper.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        } else {
            // Later runs go straight to the upload task.
            startSyncBuildInBooksTask();
        }
    }

    /**
     * Starts the upload task only when none is running; a call during a run is dropped, and the
     * running task still starts phase 2 when it finishes.
     */
    private void startSyncBuildInBooksTask() {
        if (mSyncBuildInBooksTask == null) {
            mSyncBuildInBooksTask = new SyncBuildInBooksTask();
            mSyncBuildInBooksTask.execute();
        }
    }

    /**
     * Uploads read records of books with type 1 off the main thread, skipping each book whose
     * per-book key "SYNC_BUILD_IN_BOOK_SUCCESS_<id>" is already true; the key is handed to
     * uploadReadRecordWithTag as its tag. onPostExecute runs on the main thread and continues with
     * phase 2.
     */
    private class SyncBuildInBooksTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            List<BookShelfList> bookList = BookShelfDao.findByBookType(1);
            Logger.logInfo("Sync build-in books size: " + bookList.size());
            for (int i = 0; i < bookList .size(); i++) {
                String key = "SYNC_BUILD_IN_BOOK_SUCCESS_" + bookList.get(i).getBookId();
                boolean synced = PrefsHelper.getInstance().getBoolean(key, false);
                if (!synced) {
                    BookShelfManager.getInstance().uploadReadRecordWithTag(bookList.get(i), false, key);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Clearing the slot first lets a later sync start a new task.
            mSyncBuildInBooksTask = null;
            syncBookShelfListPhase2();
        }
    }


    // Phase 2 of book shelf syncing.
    private void syncBookShelfListPhase2() {
        // The rows passed to the callback are not used; the shelf is reloaded from the database
        // instead, and only then is the sync flag cleared so a new sync can start.
        BookShelfManager.getInstance().syncBookShelf(new BookShelfManager.SyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(List<BookShelfList> bookList) {
                loadBookShelfList();
                isSyncingBookShelf = false;
            }
        });
    }

    /**
     * Converts database rows into shelf items and always appends a footer entry, so a null or
     * empty input gives a list holding only the footer. The chapter index is the stored index plus
     * one, or the chapter oid when the index is 0; for example index 4 becomes 5, while index 0
     * with oid 17 becomes 17. Items whose id matches a book in mCheckBooks are marked selected, so
     * checks survive a reload.
     */
    private ArrayList<BookItem> bookShelfList2BookTo(List<BookShelfList> books) {
        ArrayList<BookItem> bookList = new ArrayList<BookItem>();
        if (books == null || books.size() == 0) {
            bookList.add(new BookTOBuilder().isFooter(true).build());
        } else {
            for (BookShelfList book : books) {
                BookItem item = new BookTOBuilder().iconUrl(book.getBookIconUrl()).bookId(book.getBookId())
                        .name(book.getBookname())
                        .chapterIndex(book.getChapterIndex() == 0 ? book.getChapterOid() : book.getChapterIndex() + 1)
                        .bookType(book.getBookType())
                        .author(book.getAuthor())
                        .bookChapterSum(book.getChapterSum())
                        .bookChapterName(book.getChapterName())
                        .bookChapterEndingName(book.getChapterEndingName())
                        .bookTag(book.getBookTag())
                        .update(book.isUpdate())
                        .build();

                if (mCheckBooks != null) {
                    for (int i = 0; i < mCheckBooks.size(); i++) {
                        if (item.bookId == mCheckBooks.get(i).bookId) {
                            item.selected = true;
                            break;
                        }
                    }
                }

                bookList.add(item);
            }
            bookList.add(new BookTOBuilder().isFooter(true).build());
        }
        return bookList;
    }

    /**
     * Drops the ad entry by clearing the flag and running a full refresh, after which
     * addOrRemoveBookAd leaves it out; the refresh may sync or reload depending on the three-hour
     * rule.
     */
    private void removeAdBook() {
        isAdBookLoaded = false;
        refreshBookShelfList();
    }

    /**
     * Reuses a dialog that is already showing and only changes its message; otherwise it creates a
     * new one that neither the back key nor an outside touch can close.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new CustomProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
        mProgressDialog.setMessage(message);
    }

    /**
     * Nulls the reference after dismissal so the next call to showProgressDialog creates a fresh
     * dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Handles the edit bar's delete and select-all buttons and the result button.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete:
                    // Delete needs at least one selected book, otherwise a toast says nothing is
                    // selected. After confirmation the ids are copied into an array, the deletion
                    // shows a blocking progress dialog, and success clears the selection and
                    // reloads the shelf.
                    if (mCheckBooks == null || mCheckBooks.size() == 0) {
                        ToastUtils.showRes(getContext(), R.string.del_book_not_select);
                    } else {
                        ConfirmDialog dialog = (ConfirmDialog) DialogFactory.create(2);
                        dialog.attach(mActivity);
                        dialog.getDialogView().setCallback(new DialogView.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                long[] books = new long[mCheckBooks.size()];
                                for (int i = 0; i < mCheckBooks.size(); i++) {
                                    books[i] = mCheckBooks.get(i).bookId;
                                }

                                BookShelfManager.getInstance().deleteBooks(books, new BookShelfManager.DeleteCallback() {
                                    @Override
                                    public void onStart() {
                                        showProgressDialog(getContext().getString(R.string.deleting_bookshelf));
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The selection is cleared before the reload so
                                        // bookShelfList2BookTo marks no items as selected.
                                        mCheckBooks.clear();
                                        loadBookShelfList();
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // The failure toast depends on the network check, with a
                                        // separate text for a network error.
                                        if (NetworkUtils.checkNetworkAndReport(BookShelfPage.class.getSimpleName())) {
                                            Toast.makeText(getContext(), R.string.delete_bookshelf_fail, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getContext(), R.string.delete_bookshelf_fail_with_network_error, Toast.LENGTH_SHORT).show();
                                        }

                                        dismissProgressDialog();
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        dialog.show();
                    }
                    break;

                case R.id.btn_select_all:

                    // Select-all acts only on the adapter that is showing, chosen by the same
                    // saved flag as refreshBookShelfList; when every real book is selected it
                    // deselects all, otherwise it selects all, and then the label is refreshed
                    // from the new selection.
                    boolean isList = PrefsHelper.getInstance().getBoolean("BOOK_SHELF_LIST", false);
                    if (mCheckBooks != null && mCheckBooks.size() == mAllBooks.size()) {
                        if (isList){
                            mBookShelfListAdapter.deselectAll();
                            mCheckBooks = mBookShelfListAdapter.getSelectedItems();
                        } else {
                            mBookShelfGridAdapter.deselectAll();
                            mCheckBooks = mBookShelfGridAdapter.getSelectedItems();
                        }
                    } else {
                        if (isList){
                            mBookShelfListAdapter.selectAll();
                            mCheckBooks = mBookShelfListAdapter.getSelectedItems();
                        } else {
                            mBookShelfGridAdapter.selectAll();
                            mCheckBooks = mBookShelfGridAdapter.getSelectedItems();
                        }
                    }
                    refreshSelectAllText();
                    break;

                case R.id.nv_bsp_result_btn: {
                    // Broadcasts the "to_book_city" action through the activity; this page does
                    // not handle it itself.
                    mActivity.sendBroadcast(new Intent("to_book_city"));
                    break;
                }
            }
        }
    };

    /**
     * Returns true when it used the back press to leave edit mode, and false when it did nothing.
     */
    public boolean onBackPressed() {
        if (isEditMode) {
            setEditMode(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives edit-mode changes from setEditMode; only one listener is kept and a new call
     * replaces it.
     */
    public void setOnFunListener(OnFunListener onFunListener) {
        mOnFunListener = onFunListener;
    }

    public void refreshRedDot() {
        mMainTitleLayout.refreshRedDot();
    }

    /**
     * Called with the new state each time setEditMode runs, including the repeated calls from
     * loadBookShelfList.
     */
    public interface OnFunListener {
        public void isEditMode(boolean isEdit);
    }


}
