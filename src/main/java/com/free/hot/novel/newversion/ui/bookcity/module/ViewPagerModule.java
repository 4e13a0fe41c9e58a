/*
 * Shows the banner items as full-size images in a ViewPager and advances one page on a timer
 * posted to a shared main-thread handler. The timer reposts itself after each turn. It stops when
 * mAutoTurn is cleared or when there are fewer than two items. showViewPagerModule and
 * hideViewPagerModule start and stop it, and the constructor starts it once the view is built. A
 * tap on a page goes to the book-city dispatcher.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.ViewPagerTO;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;
import com.zh.base.module.ModuleData;
import com.zh.base.thread.MainHandler;

/**
 * Banner of the book city (module type 11): one image per item, turned every few seconds while
 * the module is shown; a tap opens the item.
 */
public class ViewPagerModule extends BaseModule {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long TURN_DELAY = 4000L;

    private ViewPagerTO viewPagerTO;
    private ViewPager mViewPager;
    /**
     * Checked by the turn task on every run; hideViewPagerModule clears it so a run already under
     * way stops itself.
     */
    private boolean mAutoTurn;

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one item there is nothing to turn, and the task ends without reposting.
            if (!mAutoTurn || mViewPager == null || viewPagerTO.list.size() < 2) {
                return;
            }
            // Wraps around: with 3 items, page 2 goes to (2 + 1) % 3 = 0.
            int next = (mViewPager.getCurrentItem() + 1) % viewPagerTO.list.size();
            mViewPager.setCurrentItem(next, true);
            // Reposts itself so the banner keeps turning; each run schedules at most one next run.
            MainHandler.getInstance().postDelayed(this, TURN_DELAY);
        }
    };

    public ViewPagerModule(Activity activity, ModuleData moduleData) {
        super(activity, moduleData);
        // Started here rather than in initView: the turn task is a field, set only after the
        // base constructor has run.
        showViewPagerModule();
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_viewpager;
    }

    @Override
    protected void initData(ModuleData moduleData) {
        // Cast without a check: the module must be given a ViewPagerTO, as the parser does for
        // type 11.
        viewPagerTO = (ViewPagerTO) moduleData;
    }

    @Override
    protected void initView(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.bcm_viewpager);
        // The adapter reads viewPagerTO.list live, so that list must not change without notifying
        // the adapter.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewPagerTO.list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is its own view, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final BookItem item = viewPagerTO.list.get(position);
                // A new ImageView is built for each page the pager instantiates, and destroyItem
                // removes it again.
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadDefault(imageView, item.iconUrl);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookCityOnClickDispatcher.dispatch(mActivity, item);
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Starts turning the banner. */
    public void showViewPagerModule() {
        // Removing first keeps repeated calls from queuing two turn tasks, which would double the
        // turn speed.
        MainHandler.getInstance().removeCallbacks(mTurnTask);
        mAutoTurn = true;
        MainHandler.getInstance().postDelayed(mTurnTask, TURN_DELAY);
    }

    /** Stops turning the banner, e.g. while the book city is not on screen. */
    public void hideViewPagerModule() {
        mAutoTurn = false;
        // The flag covers a run already in progress, and removing the callback drops the pending
        // one.
        MainHandler.getInstance().removeCallbacks(mTurnTask);
    }
}
