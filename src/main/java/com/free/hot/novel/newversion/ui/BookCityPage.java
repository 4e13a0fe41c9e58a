/*
 * Shows the book city screen: a title bar, a swipe-to-refresh container and a vertical list of
 * modules built from the book store modules response. Construction inflates the layout, wires the
 * title, retry and refresh handlers, then starts the first request. ApiClient calls parse, which
 * turns the raw text into CityModule objects, then onSuccess or onFailure, and finally onFinish. A
 * successful load replaces all module views and keeps a reference to the banner module so the host
 * can show or hide it. Failures and empty results both put the loading page into its failed state.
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

public class BookCityPage extends LinearLayout {

    private LoadingPage mLoadingPage;
    private VpSwipeRefreshLayout mRootLayout;
    private LinearLayout mLayout;

    private MainTitleLayout mainTitleLayout;
    /**
     * Banner module from the last load, or null before any load. The show and hide methods do
     * nothing while it is null.
     */
    private ViewPagerModule mViewPagerModule;
    /**
     * Constructor context, used for the refresh colors. showLayout casts getContext() to Activity
     * instead.
     */
    private Context mContext;

    public BookCityPage(Context context) {
        super(context);
        mContext = context;
        initPage();
    }

    public BookCityPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPage();
    }

    private void initPage() {
        setOrientation(VERTICAL);
        setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.main_bg));
        initView();
        // The layout must be inflated before request, because the callbacks write into the views
        // that initView looks up.
        request();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(com.ikan.novel.R.layout.book_city_page, this);
        // Runs after inflate, because it finds the title with this page's own findViewById, which
        // only works once the layout is attached.
        initTitleLayout();
        mRootLayout = (VpSwipeRefreshLayout) view.findViewById(com.ikan.novel.R.id.bcp_root_layout);
        mLayout = (LinearLayout) view.findViewById(com.ikan.novel.R.id.bcp_layout);
        mLoadingPage = (LoadingPage) view.findViewById(com.ikan.novel.R.id.bcp_loading_layout);
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                // Retry from the failed state: hide the content, show loading, drop old module
                // views and request again.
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
                refresh();
            }
        });
    }

    private void refreshOver() {
        // Stops the swipe spinner 1000 ms after any request finishes. The isRefreshing check
        // leaves the spinner alone when it was not showing.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRootLayout.isRefreshing()) {
                    mRootLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    /**
     * Public reload. The current module views stay on screen until new data replaces them.
     */
    public void refresh() {
        request();
    }

    private void loadingOver() {
        mRootLayout.setVisibility(View.VISIBLE);
        mLoadingPage.setVisibility(View.GONE);
    }

    private void request() {
        ApiClient.request(ApiUrls.getBookStoreModules(), new ResponseCallback() {
            @Override
            public Object parse(String rawResponse) {
                return parseCityModules(rawResponse);
            }

            @Override
            public void onSuccess(Object respnose) {
                // The unchecked cast relies on parse having returned the list built by
                // parseCityModules.
                onDataLoaded((ArrayList<CityModule>) respnose);
            }

            public void onDataLoaded(ArrayList<CityModule> modules) {
                addLayout(modules);
                loadingOver();
            }

            public ArrayList<CityModule> parseCityModules(String jsonData) {
                JSONObject result = null;
                try {
                    // Text that is not a JSON object leaves result null, and that null is passed
                    // to BookCityPageParser unchanged.
                    result = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new BookCityPageParser().parser(result);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mLoadingPage.loadingFailed();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshOver();
            }
        });
    }

    private void addLayout(ArrayList<CityModule> modules) {
        // A null or empty list is handled the same way as a failed load.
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
        // Clearing first makes each successful load replace the previous modules instead of adding
        // to them.
        mLayout.removeAllViews();
        for (int i = 0; i < modules.size(); i++) {
            CityModule module = modules.get(i);
            // getContext() must be an Activity, or this cast throws ClassCastException. If
            // generateModule returns null, neither the view nor a divider is added.
            View view = module.generateModule((Activity) getContext());
            // module type 11 is the banner view pager, which gets no divider
            if (module.returnModuleType() == 11) {
                // This assignment comes before the null check, so a null banner view also sets the
                // stored reference to null.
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
        // A new divider is appended right after each non-banner module view.
        DividerLayout dividerLayout = new DividerLayout(getContext());
        mLayout.addView(dividerLayout);
    }

    public void refreshRedDot() {
        // Forwards to the title bar so its red dot can be updated from outside the page.
        mainTitleLayout.refreshRedDot();
    }

}
