/*
 * Shows full-screen intro images in a ViewPager with a page indicator. With no saved login, the
 * last slot becomes a UserPageView, and with a saved login there is one page fewer. Tapping an
 * image moves to the next page. A leftward fling on the last page finishes the activity when
 * logged in and not opened with where_whatNewActivity 1. Back finishes this activity, or every
 * activity in ActivityStack when opened with 1, and an EventBus "closeScreenPage" event with
 * tagInt 1 also finishes it.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserAnalyticsService;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.page.userpage.UserPageView;
import com.free.hot.os.android.ui.uicontrols.ScreenIndictor;
import com.free.hot.os.android.util.ActivityStack;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WhatNewActivity2 extends Activity implements View.OnClickListener {
    private ViewPager pager;
    /**
     * A quarter of the screen width, set in initViews, that a fling must cover.
     */
    private int swipeThreshold = 0;
    private NBSLoginInfo loginInfo;
    /**
     * The page count is derived from this array's length.
     */
    private int[] imageIds = new int[]{};
    /**
     * The value 1 changes the back key to finish all activities and blocks finishing by fling.
     */
    private int whereFrom = 0;
    private View[] pages;
    private ScreenIndictor indicator;
    private UserPageView userPage;

    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_what_new_2);
        whereFrom = getIntent().getIntExtra("where_whatNewActivity", 0);
        pager = (ViewPager) findViewById(R.id.flipper);
        loginInfo = BookDataManager.getInstance().loadLogin();
        // 登录页保持在引导页的后面
        int j = imageIds == null ? 0 : imageIds.length;
        if (loginInfo != null) {
            j -= 1;
        }
        this.pages = new View[j];
        for (int i = 0; i < j; i++) {
            ImageView flipper = new ImageView(this);
            flipper.setImageResource(imageIds[i]);
            flipper.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            flipper.setScaleType(ImageView.ScaleType.FIT_XY);
            flipper.setOnClickListener(this);
            // The last image index is only reached when there is no login, and then the user
            // page's view takes the slot.
            if (i == (imageIds.length - 1) && loginInfo == null) {
                userPage = new UserPageView(this);
                this.pages[i] = userPage.getContentView();
            } else {
                this.pages[i] = flipper;
            }
        }

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        indicator = (ScreenIndictor) findViewById(R.id.indictor);
        // The indicator gets one dot per page and starts at the first.
        indicator.setCount(j, 0);
        indicator.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example a 1080 px wide screen gives 270.
        swipeThreshold = dm.widthPixels / 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and the activity finishes.
        try {
            super.onCreate(savedInstanceState);
            KJApplicationInfo.initActivityEnv(this, 0);

            // initViews ignores its bundle and reads where_whatNewActivity from the intent
            // directly.
            initViews(savedInstanceState == null ? this.getIntent().getExtras() : savedInstanceState);
            EventBus.getDefault().register(this);
            ActivityStack.getInstance().addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Subscriber(tag = "afterAuthorize", mode = ThreadMode.MAIN)
    public void afterAuthorize(BaseEventNew obj) {

    }

    @Subscriber(tag = "closeScreenPage", mode = ThreadMode.MAIN)
    public void closeScreenPage(BaseEventNew obj) {
        // Only events with tagInt 1 close the screen.
        if (obj != null
                && obj.tagInt == 1)
            finish();
    }

    /**
     * Serves the prebuilt views in pages. instantiateItem returns the view itself as the key,
     * which is why isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return WhatNewActivity2.this.pages.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(WhatNewActivity2.this.pages[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(WhatNewActivity2.this.pages[position]);
            return WhatNewActivity2.this.pages[position];
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The position is compared with the image count, so the indicator hides on any
            // position at or past it.
            if (arg0 < imageIds.length) {
                indicator.setCurScreen(arg0);
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }

        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean rs = true;

            // 在最后一页向左滑动足够距离时才处理
            if (WhatNewActivity2.this.pager.getCurrentItem() == WhatNewActivity2.this.pages.length - 1
                    && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                    && (e1.getX() - e2.getX() <= -swipeThreshold || e1.getX() - e2.getX() >= swipeThreshold)
                    && e1.getX() - e2.getX() >= swipeThreshold) {
                if (loginInfo != null && whereFrom != 1) {
                    finish();
                }
            } else {
                rs = false;
            }
            return rs;
        }
    };

    private GestureDetector gestureDetector = new GestureDetector(gestureListener);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A consumed fling is turned into ACTION_CANCEL before dispatch, so the pager and child
        // views drop the gesture.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int curScreen = this.pager.getCurrentItem();
        // A tap on the last page does nothing.
        if (curScreen < pages.length - 1) {
            this.pager.setCurrentItem(curScreen + 1, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserAnalyticsService.endAnalyseUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserAnalyticsService.beginAnalyseUser(this);
        // The full-screen flags are set again on every resume.
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // The key is always consumed for back, and ret stays true.
                if (whereFrom == 1) {
                    ActivityStack.getInstance().finishAll(true);
                } else {
                    finish();
                }
                break;
            }
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
