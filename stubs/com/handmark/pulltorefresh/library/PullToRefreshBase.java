/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this
 * project because no registry serves that library. Only the members this project calls are here.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a scrollable view T. When T is at its start (or end) and the user
 * drags further, a hint row slides in; released far enough, the row stays showing "正在加载..."
 * and the refresh listener is called until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down from the top. */
        PULL_FROM_START,
        /** Pull up from the bottom. */
        PULL_FROM_END,
        /** Both directions. */
        BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told when a pull in either direction was released far enough. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told which direction was pulled. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private final T refreshableView;
    private final TextView headerHint;
    private final TextView footerHint;
    private final int hintHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private int state = STATE_RESET;
    /** True while the current or last pull is from the start (top). */
    private boolean pullingFromStart;
    private boolean beingDragged;
    private float initialY;
    private float lastY;
    private float lastX;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hintHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        headerHint = createHint(context);
        LayoutParams headerLp = new LayoutParams(LayoutParams.MATCH_PARENT, hintHeight);
        headerLp.topMargin = -hintHeight;
        addView(headerHint, headerLp);

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        footerHint = createHint(context);
        LayoutParams footerLp = new LayoutParams(LayoutParams.MATCH_PARENT, hintHeight);
        footerLp.bottomMargin = -hintHeight;
        addView(footerHint, footerLp);
    }

    private static TextView createHint(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return hint;
    }

    /** Makes the scrollable view; attrs are those the layout gave this view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item from the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last item fully, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
        if (state != STATE_REFRESHING) {
            reset();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Ends the refreshing state and hides the hint row. */
    public final void onRefreshComplete() {
        // This ends any state but reset, so it also cancels a pull that is still in progress. In
        // the library, onRefreshComplete acts only while refreshing.
        if (state != STATE_RESET) {
            reset();
        }
    }

    private void reset() {
        state = STATE_RESET;
        beingDragged = false;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, this never intercepts touches, so the list keeps scrolling under the
        // loading row. Android-PullToRefresh by default takes every move during a refresh, which
        // blocks scrolling unless scrolling while refreshing has been enabled.
        if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                lastX = event.getX();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float dy = y - lastY;
                float dx = Math.abs(event.getX() - lastX);
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > dx) {
                    if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
                        pullingFromStart = true;
                        beingDragged = true;
                        lastY = y;
                    } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
                        pullingFromStart = false;
                        beingDragged = true;
                        lastY = y;
                    }
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        reset();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        if (pullingFromStart) {
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        }
        scrollTo(0, scroll);
        int distance = Math.abs(scroll);
        if (distance == 0) {
            state = STATE_RESET;
            return;
        }
        TextView hint = pullingFromStart ? headerHint : footerHint;
        // Release is armed at a fixed 48dp hint height. The library instead uses the measured size
        // of its loading layout.
        if (distance >= hintHeight) {
            state = STATE_RELEASE_TO_REFRESH;
            hint.setText("松开刷新");
        } else {
            state = STATE_PULLING;
            hint.setText(pullingFromStart ? "下拉刷新" : "上拉加载更多");
        }
    }

    private void startRefreshing() {
        state = STATE_REFRESHING;
        TextView hint = pullingFromStart ? headerHint : footerHint;
        hint.setText("正在加载...");
        // The row jumps straight into place and the listener is called at once. The library
        // scrolls smoothly and calls the listener only when that scroll has finished.
        scrollTo(0, pullingFromStart ? -hintHeight : hintHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
