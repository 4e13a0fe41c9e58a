/*
 * A full-width horizontal row holding a small spinner and a text, centred, that shows one of three
 * load states. It starts in LOADING. Callers switch it with setState as pages arrive or fail, and
 * only the ERROR state reacts to taps.
 */
package com.zh.base.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zh.base.R;

/**
 * The last row of a paged list: a spinner while the next page loads, a tap-to-retry text after a
 * failure, and an end text when everything is loaded.
 */
public class LoadingFooterView extends LinearLayout {

    public enum LoadState {
        LOADING, ERROR, COMPLETE
    }

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingFooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels for the current screen, for example 36 px at density 3. The
        // text gets half of that, 18 px, as its gap from the spinner.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding / 2, 0, 0, 0);
        addView(textView);
        // Sets the initial text and leaves the row unclickable.
        setState(LoadState.LOADING, null);
    }

    /** Shows the state; in ERROR a tap runs onRetry. */
    public void setState(LoadState state, final Runnable onRetry) {
        switch (state) {
            case ERROR:
                progressBar.setVisibility(GONE);
                textView.setText(R.string.base_footer_error);
                // With no onRetry, the row gets no click action.
                setOnClickListener(onRetry == null ? null : new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches back to LOADING before running the retry. That also removes
                        // this listener, so a second tap cannot start another retry while the
                        // first is pending.
                        setState(LoadState.LOADING, null);
                        onRetry.run();
                    }
                });
                break;
            case COMPLETE:
                progressBar.setVisibility(GONE);
                textView.setText(R.string.base_footer_complete);
                setOnClickListener(null);
                // View.setOnClickListener makes the view clickable even when given null, so
                // clickability is switched off again here and in LOADING.
                setClickable(false);
                break;
            case LOADING:
            default:
                progressBar.setVisibility(VISIBLE);
                textView.setText(R.string.base_footer_loading);
                setOnClickListener(null);
                setClickable(false);
                break;
        }
    }
}
