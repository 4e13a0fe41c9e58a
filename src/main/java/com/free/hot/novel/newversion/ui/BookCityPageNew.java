/*
 * Loads the module list, builds one view per module and separates them with dividers, keeping the
 * banner module for show and hide calls. Construction inflates the layout, wires the title, retry
 * and swipe handlers, then requests at once. ApiClient calls parse, then onSuccess or onFailure,
 * then onFinish, which schedules the spinner to stop. Here a swipe calls request directly, and
 * onDataLoaded passes the list to the base callback's onSuccess before building views. An empty
 * list or a failed request leaves the loading page showing its failed state until its retry runs.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.base.R;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.ui.bookcity.BookCityPageParser;
import com.free.hot.novel.newversion.ui.bookcity.module.DividerLayout;
import com.free.hot.novel.newversion.ui.bookcity.module.ViewPagerModule;
import com.zh.base.AppContext;
import com.zh.base.module.CityModule;
import com.zh.base.thread.MainHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same page as BookCityPage, but uses book_city_page_new and the versioned
 * module URL.
 */
public class BookCityPageNew extends LinearLayout {

    /**
     * Loading and failure view. loadingOver hides it and the retry handler shows it again.
     */
    private LoadingPage mLoadingPage;
    private VpSwipeRefreshLayout mRootLayout;
    private LinearLayout mLayout;

    private MainTitleLayout mainTitleLayout;
    /**
     * Banner module from the latest load, or null until one arrives. The show and hide methods
     * check for null first.
     */
    private ViewPagerModule mViewPagerModule;
    /**
     * Kept for the refresh color lookups. showLayout uses getContext() cast to Activity.
     */
    private Context mContext;

    public BookCityPageNew(Context context) {
        super(context);
        mContext = context;
        initPage();
    }

    public BookCityPageNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPage();
    }

    private void initPage() {
        setOrientation(VERTICAL);
        setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.main_bg));
        initView();
        // The request starts only after initView, since its callbacks use mLayout, mRootLayout and
        // mLoadingPage.
        request();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(com.ikan.novel.R.layout.book_city_page_new, this);
        // The title lookup uses this page's findViewById, so it must come after the inflate above
        // has attached the layout.
        initTitleLayout();
        mRootLayout = (VpSwipeRefreshLayout) view.findViewById(com.ikan.novel.R.id.bcp_root_layout);
        mLayout = (LinearLayout) view.findViewById(com.ikan.novel.R.id.bcp_layout);
        mLoadingPage = (LoadingPage) view.findViewById(com.ikan.novel.R.id.bcp_loading_layout);
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                // Retry resets the page to the loading state and empties the module list before it
                // fetches again.
                mRootLayout.setVisibility(View.GONE);
                mLoadingPage.setVisibility(View.VISIBLE);
                mLayout.removeAllViews();
                request();
            }
        });
        initRefresh();
    }

    private void initTitleLayout() {
        mainTitleLayout = (MainTitleLayout) findViewById(com.ikan.novel.R.id.bcp_title_layout);
        mainTitleLayout.selectBookCity();
        mainTitleLayout.setOnFunListener(new MainTitleLayout.OnFunListener() {
            @Override
            public void onMore() {

            }

            @Override
            public void toBookShelf() {

            }

            @Override
            public void toBookCity() {

            }
        });
    }

    private void initRefresh() {
        mRootLayout.setColorSchemeColors(
                ContextCompat.getColor(mContext, com.ikan.novel.R.color.swiprefresh_scheme1),
                ContextCompat.getColor(mContext, com.ikan.novel.R.color.swiprefresh_scheme2),
                ContextCompat.getColor(mContext, com.ikan.novel.R.color.swiprefresh_scheme3),
                ContextCompat.getColor(mContext, com.ikan.novel.R.color.swiprefresh_scheme4)
        );
        mRootLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe fetches again without clearing, so the old modules stay visible until
                // showLayout replaces them.
                request();
            }
        });
    }

    private void refreshOver() {
        // Ends the swipe spinner one second after each request finishes, success or failure. When
        // no swipe started it, isRefreshing is false and nothing changes.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRootLayout.isRefreshing()) {
                    mRootLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    private void loadingOver() {
        mRootLayout.setVisibility(View.VISIBLE);
        mLoadingPage.setVisibility(View.GONE);
    }

    private void request() {
        ApiClient.request(ApiUrls.getBookStoreModulesWithVersion(), new ResponseCallback() {
            @Override
            public Object parse(String rawResponse) {
                return parseCityModules(rawResponse);
            }

            @Override
            public void onSuccess(Object respnose) {
                // The cast assumes parse returned the ArrayList<CityModule> from parseCityModules.
                onDataLoaded((ArrayList<CityModule>) respnose);
            }

            public ArrayList<CityModule> parseCityModules(String jsonData) {
                JSONObject result = null;
                try {
                    // Invalid JSON is only printed, and BookCityPageParser then receives a null
                    // object.
                    result = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new BookCityPageParser().parser(result);
            }

            public void onDataLoaded(ArrayList<CityModule> modules) {
                // The base callback's onSuccess runs first with the parsed list, then the views
                // are rebuilt and loading is hidden.
                super.onSuccess(modules);
                addLayout(modules);
                loadingOver();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mLoadingPage.loadingFailed();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // refreshOver is scheduled after the base onFinish on every outcome, so a swipe
                // spinner never stays on.
                refreshOver();
            }
        });
    }

    private void addLayout(ArrayList<CityModule> modules) {
        // No modules, whether the list is null or empty, shows the failed state instead of an
        // empty list.
        if (modules != null && modules.size() != 0) {
            showLayout(modules);
        } else {
            showEmpty();
        }

    }

    private void showEmpty() {
        mLoadingPage.loadingFailed();
    }

    public void showViewPagerModule() {
        if (mViewPagerModule != null) {
            mViewPagerModule.showViewPagerModule();
        }
    }

    public void hideViewPagerModule() {
        if (mViewPagerModule != null) {
            mViewPagerModule.hideViewPagerModule();
        }
    }

    public void clearExit() {
    }

    private void showLayout(ArrayList<CityModule> modules) {
        // Removing old views first means a reload shows only the latest modules.
        mLayout.removeAllViews();
        for (int i = 0; i < modules.size(); i++) {
            CityModule module = modules.get(i);
            // The page must sit in an Activity for this cast to succeed. A null module view is
            // skipped along with its divider.
            View view = module.generateModule((Activity) getContext());
            // module type 11 is the banner view pager, which gets no divider
            if (module.returnModuleType() == 11) {
                // Set even when view is null, in which case the kept banner reference becomes
                // null.
                mViewPagerModule = (ViewPagerModule) view;
            }
            if (view != null) {
                mLayout.addView(view);
                if (module.returnModuleType() != 11) {
                    addDivider();
                }
            }
        }
    }

    private void addDivider() {
        // Each call appends one new divider after the module view just added.
        DividerLayout dividerLayout = new DividerLayout(getContext());
        mLayout.addView(dividerLayout);
    }

}
