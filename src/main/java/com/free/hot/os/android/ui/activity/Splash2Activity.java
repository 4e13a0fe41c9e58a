/*
 * Shows the launch splash and decides where the app goes next. onCreate sets up the views and
 * hands initConfig and startFlow to the main loop. startFlow arms a one-second timeout tick, then
 * routeStartup opens the what's-new page or the guide login page, or stays to show an advert. One
 * Handler drives three self-rescheduling one-second loops keyed by message code, and they share
 * the counters below. finish clears all three loops through resetState, so no pending tick acts
 * after the page closes. Events on the default EventBus can start the advert load or close the
 * page.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.startup.AppInitializer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserAnalyticsService;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.net.download.ImageSizeUtil;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.util.ActivityStack;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.GuideHelper;
import com.free.hot.os.android.util.ListUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zh.base.thread.Logger;

import java.lang.reflect.InvocationTargetException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class Splash2Activity extends Activity implements View.OnClickListener {
    private ImageView logoView;
    private TextView countdownText;
    private Button ignoreButton;
    /**
     * Set when this activity consumes a back key-down, so onKeyUp acts only on the matching
     * release.
     */
    private boolean backPressed = false;
    /**
     * Only the value 1 makes finish report result code 1000 to the caller.
     */
    private int resultFlag = 0;
    /**
     * Taken in onCreate; onKeyUp lets back close the splash only once more than 5500 ms have
     * passed since this moment.
     */
    private long startTime = 0L;
    /**
     * Seconds shown by the advert countdown. resetState sets it to 0, so closeScreenPage then sees
     * the countdown as over.
     */
    private int countdownSeconds = 3;
    /**
     * Ticks of message 2 left before the advert is loaded without waiting any longer for the
     * loadScreenAd event.
     */
    private int adSeconds = 3;
    /**
     * Ticks of message 3 left before the splash closes itself.
     */
    private int splashSeconds = 7;
    private boolean adLoaded = false;
    /**
     * Bottom, transparent layer of the fade built in showAdvertImage.
     */
    private ColorDrawable transparentDrawable = null;
    // 1: advert countdown, 2: wait for the advert, 3: splash timeout
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
                case 1:
                    // The label shows the value before the decrement, so starting from 3 it reads
                    // 3, 2, 1, 0. The page closes on the fourth tick, about 3 s after the first.
                    Splash2Activity.this.countdownText.setText("" + Splash2Activity.this.countdownSeconds);
                    if (Splash2Activity.this.countdownSeconds < 1) {
                        Splash2Activity.this.countdownText.setVisibility(View.GONE);
                        if (!keepOpen)
                            Splash2Activity.this.finish();
                        return;
                    }
                    Splash2Activity.this.countdownSeconds--;
                    Splash2Activity.this.handler.sendEmptyMessageDelayed(1, 1000L);
                    return;
                case 2:
                    // Decrementing before the check means the wait gives up on the third tick:
                    // from 3 the counter goes 2, 1, 0, about 2 s after the first message.
                    adSeconds--;
                    // Once adLoaded is set, this loop stops without rescheduling.
                    if (adLoaded) {
                        return;
                    }
                    if (adSeconds <= 0) {
                        Splash2Activity.this.loadAdvert("");
                        return;
                    }
                    Splash2Activity.this.handler.sendEmptyMessageDelayed(2, 1000L);
                    return;
                case 3:
                    // From 7 the counter reaches 0 on the seventh tick, about 6 s after startFlow
                    // sends the first message, unless keepOpen holds.
                    splashSeconds--;
                    if (Splash2Activity.this.splashSeconds <= 0 && !keepOpen) {
                        Splash2Activity.this.finish();
                        return;
                    }
                    Splash2Activity.this.handler.sendEmptyMessageDelayed(3, 1000L);
                    return;
            }
        }
    };
    /**
     * When true, the countdown loop, the timeout loop and closeScreenPage all leave the page open.
     */
    private boolean keepOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("splash===onCreate");
        AppInitializer.init();
        this.startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_splash);
        initViews();
        // Lets the loadScreenAd and closeScreenPage subscribers below receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        ActivityStack.getInstance().push(this);
    }

    private void startFlow() {
        // The timeout loop starts before routing, so the splash closes on its own in every route.
        // If routing throws, the page closes at once.
        this.handler.sendEmptyMessage(3);
        try {
            routeStartup();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initViews() {
        this.logoView = ((ImageView) findViewById(R.id.img_logo));
        this.ignoreButton = ((Button) findViewById(R.id.btn_ignore));
        this.countdownText = ((TextView) findViewById(R.id.tvTime));
        this.logoView.setOnClickListener(this);
        this.ignoreButton.setOnClickListener(this);
        // Posting through the decor view and then the handler runs initConfig and startFlow on the
        // main thread after onCreate has returned, not inside it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                Splash2Activity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Splash2Activity.this.initConfig();
                        Splash2Activity.this.startFlow();
                    }
                });
            }
        });
    }

    private void initConfig() {
        KJApplicationInfo.loadConfig(this);
        // The manufacturer check runs only while the 5.0 ACTION_CREATE_SHORTCUT mark is absent.
        // Adding the mark right after limits it to one run, and the config is loaded again
        // afterwards.
        if (!BookDataManager.getInstance().hasWhatNew("5.0", "ACTION_CREATE_SHORTCUT")) {
            AndroidUtils.checkDeviceManufacturer(this);
            BookDataManager.getInstance().addWhatNew("5.0", "ACTION_CREATE_SHORTCUT");
        }
        KJApplicationInfo.loadConfig(this);
    }

    private void routeStartup() {
        PackageInfo packageInfo = AndroidUtils.getSelfPackageInfo(this);
        // The WhatNew mark is keyed by versionName, so each new version shows the what's-new page
        // once. The mark is written before the page opens.
        boolean showWhatNew = !BookDataManager.getInstance().hasWhatNew(packageInfo.versionName, "WhatNew");
        NBSLoginInfo loginInfo = BookDataManager.getInstance().loadLogin();
        if (showWhatNew) {
            BookDataManager.getInstance().addWhatNew(packageInfo.versionName, "WhatNew");
            Intent intent = new Intent(this, WhatNewActivity2.class);

            intent.putExtra("where_whatNewActivity", 1);
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            // With no stored login (of the legacy API or the newer client), the guide login page
            // opens after a 500 ms delay.
            if (loginInfo == null && UserManager.getInstance().getToken().isEmpty()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Splash2Activity.this.startActivity(new Intent(Splash2Activity.this, UserGuideLoginActivity.class));
                    }
                }, 500);
            } else {
                // With a stored login the advert load starts at once. With a network, message 2
                // also starts waiting for the loadScreenAd event.
                loadAdvert("");
                if (NetworkChecker.isNetworkAvailable(this)) {
                    this.handler.sendEmptyMessage(2);
                }
            }

            // The guide is requested on both login branches, but not when the what's-new page
            // opened.
            GuideHelper.getInstance().showGuide(this, 1);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "loadScreenAd")
    public void setScreenAdvert(BaseEventNew event) {
        // Only tagInt 1 counts. Removing message 2 first stops the wait loop from triggering a
        // second load.
        if ((event != null) && (event.tagInt == 1)) {
            this.handler.removeMessages(2);
            onAdTagReceived(event.tagString);
        }
    }

    private void onAdTagReceived(String tag) {
        loadAdvert("");
    }

    private void loadAdvert(String url) {
        // When ListUtil.isNotEmpty rejects the url, the countdown label and skip button are hidden
        // and no countdown starts.
        if (!ListUtil.isNotEmpty(url)) {
            this.countdownText.setVisibility(View.GONE);
            this.ignoreButton.setVisibility(View.GONE);
        } else {
            new BitmapUtils(this).display(this.logoView, url, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // -1 is MATCH_PARENT, so the image spans the width; its height comes from
                    // ImageSizeUtil using the bitmap's width and height.
                    layoutParams.width = -1;
                    layoutParams.height = ImageSizeUtil.computeHeight(bitmap.getWidth(), bitmap.getHeight());
                    view.setLayoutParams(layoutParams);
                    Splash2Activity.this.showAdvertImage(view, bitmap);
                    Splash2Activity.this.ignoreButton.setVisibility(View.VISIBLE);
                    Splash2Activity.this.countdownText.setVisibility(View.VISIBLE);
                    ReadingService.onSplashAdShown();
                }

                @Override
                public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
                    // On failure only the skip button hides; the countdown started below still
                    // runs and closes the page.
                    Splash2Activity.this.ignoreButton.setVisibility(View.GONE);
                }
            });
            // Clearing message 1 first keeps a repeated call from running two countdown loops,
            // which would drop the count twice a second.
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessage(1);
        }
    }

    private void showAdvertImage(ImageView imageView, Bitmap bitmap) {
        // A transition from transparent to the bitmap fades the advert in over 500 ms.
        this.transparentDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{this.transparentDrawable, new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ignore) {
            finish();
        } else if (id == R.id.img_logo) {
            // onLogoClick is an empty hook for subclasses; the click is reported either way.
            onLogoClick();
            ReadingService.onSplashLogoClicked();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "closeScreenPage")
    public void closeScreenPage(BaseEventNew event) {
        // By precedence this reads: event null, or (advert loaded and countdown above 0), or
        // keepOpen. Any of these keeps the page; otherwise it closes.
        if ((event == null) || (this.adLoaded) && (this.countdownSeconds > 0) || keepOpen) {
            return;
        }
        finish();
    }

    protected void onLogoClick() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // A back key-down is consumed without closing the page: it sets the exit flag on
        // ActivityStack and remembers the press for onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().setExitFlag(true);
            this.backPressed = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // 4 is KEYCODE_BACK. With no remembered key-down there is no break, so the release
            // falls through to the default handling. With one, the release is consumed and closes
            // the page only after 5.5 s since onCreate; a release at 3 s is swallowed.
            case 4:
                if (this.backPressed) {
                    if (System.currentTimeMillis() - this.startTime > 5500L) {
                        finish();
                    }
                    this.backPressed = false;
                    handled = true;
                    break;
                }
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    public void finish() {
        if (this.resultFlag == 1)
            setResult(1000, null);
        // resetState runs before super.finish, so no pending tick can call finish again.
        resetState();
        super.finish();
        try {
            if (Build.VERSION.SDK_INT < 5)
                return;
            // overridePendingTransition is looked up by reflection and called with no enter
            // animation and popup_hide as the exit animation. Any reflection failure is printed,
            // and the page still closes.
            Activity.class.getMethod("overridePendingTransition", Integer.TYPE, Integer.TYPE).invoke(this, 0, R.anim.popup_hide);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void resetState() {
        this.countdownSeconds = 0;
        this.adSeconds = 3;
        this.splashSeconds = 7;
        this.adLoaded = false;
        // Clears all three message codes, stopping the countdown, advert-wait and timeout loops.
        if (this.handler == null)
            return;
        this.handler.removeMessages(3);
        this.handler.removeMessages(2);
        this.handler.removeMessages(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session begun in onResume.
        UserAnalyticsService.endAnalyseUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserAnalyticsService.beginAnalyseUser(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the countdown and advert-wait messages; finish has already cleared the timeout
        // message through resetState.
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
        }
        ActivityStack.getInstance().remove(this);
    }
}
