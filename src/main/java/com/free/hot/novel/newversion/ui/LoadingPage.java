/*
 * Two stacked children, a centred spinner and a full-size failure panel, of which at most one is
 * visible. showLoading and loadingFailed swap them. A tap on the panel switches back to the
 * spinner and then runs the retry action given to init.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder shown while a page loads: a spinner, replaced by a "load failed, tap to retry" text
 * when loadingFailed() is called. A tap on that text runs the retry action given to init().
 */
public class LoadingPage extends FrameLayout {

    private ProgressBar mProgressBar;
    private LinearLayout mFailedLayout;
    private TextView mFailedText;
    /**
     * Retry action; may be null, in which case a tap on the failure panel only brings the spinner
     * back.
     */
    private Runnable mRetry;

    public LoadingPage(Context context) {
        super(context);
        initView();
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mProgressBar = new ProgressBar(getContext());
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mFailedLayout = new LinearLayout(getContext());
        mFailedLayout.setOrientation(LinearLayout.VERTICAL);
        mFailedLayout.setGravity(Gravity.CENTER);
        mFailedText = new TextView(getContext());
        mFailedText.setText(com.base.R.string.home_loading_failed);
        mFailedText.setGravity(Gravity.CENTER);
        mFailedLayout.addView(mFailedText);
        // The panel starts hidden, so a new page shows only the spinner.
        mFailedLayout.setVisibility(View.GONE);
        // The listener sits on the whole match-parent panel, so a tap anywhere on the page
        // retries, not just a tap on the text.
        mFailedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown before the retry runs, so a retry that fails at once and
                // calls loadingFailed ends on the failure panel rather than the spinner.
                showLoading();
                if (mRetry != null) {
                    mRetry.run();
                }
            }
        });
        addView(mFailedLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Sets the retry action and shows the spinner. */
    public void init(Runnable retry) {
        mRetry = retry;
        showLoading();
    }

    /**
     * Leaves the page's own visibility unchanged, unlike loadingFailed.
     */
    public void showLoading() {
        mFailedLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /** Shows the failure text in place of the spinner, and makes the page visible. */
    public void loadingFailed() {
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
    }
}
