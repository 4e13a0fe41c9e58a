/*
 * Shows a bold header and a one-line notice that rotates every three seconds while it is on
 * screen. A self-reposting runnable increments a shared index and swaps in the next notice. The
 * displayed text and the tap target are both taken from that index modulo the list size. The
 * switcher's attach and detach events start and stop the ticker. Tapping the module dispatches the
 * NoticeTO itself, while tapping the current line dispatches the notice item on display.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.NoticeTO;
import com.ikan.novel.R;
import com.zh.base.module.ModuleData;

public class NoticeModule extends BaseModule {

    /**
     * Increases by one per tick and is never reset here. Every reader wraps it with modulo the
     * list size.
     */
    private int mCurrentIndex = 0;
    private LinearLayout mAdLayout;
    private TextView headerTv;
    private TextSwitcher mTextSwitcher;
    private NoticeTO noticeTO;

    public NoticeModule(Activity activity, ModuleData moduleData) {
        super(activity, moduleData);
        // The listener reads noticeTO when tapped, not now, so it uses whatever initData stored.
        onClick();
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_notice;
    }

    @Override
    protected void initData(ModuleData moduleData) {
        noticeTO = (NoticeTO) moduleData;
    }

    @Override
    protected void initView(View v) {
        headerTv = (TextView) v.findViewById(R.id.bcm_notice_header);
        mTextSwitcher = (TextSwitcher) v.findViewById(R.id.bcm_notice_content_switcher);
        mAdLayout = (LinearLayout) findViewById(R.id.notice_group);
        headerTv.getPaint().setFakeBoldText(true);
        headerTv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        headerTv.setText(noticeTO.notice);
        initTextSwitcher();
    }

    private void onClick() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookCityOnClickDispatcher.dispatch(mActivity, noticeTO);
            }
        });
    }

    private void initTextSwitcher() {
        mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The switcher calls this factory once for each of its two child views, so both
                // views get the same listener.
                TextView tv = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.book_city_module_notice_item, null);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read at tap time, so the tap opens the notice currently
                        // shown. For example, three notices and mCurrentIndex 7 give index 1.
                        int index = mCurrentIndex % noticeTO.list.size();
                        BookCityOnClickDispatcher.dispatch(mActivity, noticeTO.list.get(index));
                    }
                });
                return tv;
            }
        });
        // Must come after setFactory, because the switcher has no child views to hold text before
        // that. Passing true shows the first notice without the switch animation.
        initTextSwitcherOnClickEvent(true);
        // The ticker starts on attach, not here: mTickRunnable is a field, set only after the base
        // constructor has run.
        mTextSwitcher.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startTimer();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mTextSwitcher.removeCallbacks(mTickRunnable);
            }
        });
    }

    private void initTextSwitcherOnClickEvent(boolean isInit) {
        // The list must be non-empty, because with zero entries the modulo throws
        // ArithmeticException.
        int index = mCurrentIndex % noticeTO.list.size();
        if (isInit)
            mTextSwitcher.setCurrentText(noticeTO.list.get(index).name);
        else
            mTextSwitcher.setText(noticeTO.list.get(index).name);
    }

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrentIndex++;
            initTextSwitcherOnClickEvent(false);
            startTimer();
        }
    };

    /**
     * The runnable reposts itself every 3000 ms while the switcher is attached to a window; it is
     * removed on detach and started again on attach.
     */
    private void startTimer() {
        // Removing first keeps at most one tick pending, so a repeated attach does not make the
        // notices advance twice as fast.
        mTextSwitcher.removeCallbacks(mTickRunnable);
        mTextSwitcher.postDelayed(mTickRunnable, 3000L);
    }
}
