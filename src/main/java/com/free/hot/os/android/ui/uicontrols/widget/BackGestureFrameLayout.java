/*
 * Watches touches on their way to the children. A press within 24 dp of the left edge starts
 * tracking, a mostly rightward move past the touch slop makes the frame take over, and the release
 * checks whether the 80 dp distance was reached. When it is disabled or has no listener, touches
 * go to normal FrameLayout handling.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame whose content can be left by a swipe to the right that starts at the left edge: the
 * listener's onBackGesture is called once the finger has moved far enough to the right.
 */
public class BackGestureFrameLayout extends FrameLayout {
	public interface BackGestureListener {
		void onBackGesture();
	}

	private BackGestureListener listener;
	private boolean enabled = true;
	private boolean tracking = false;
	private float downX, downY;
	private final float edgeWidth;
	private final float minDistance;
	private final int touchSlop;

	public BackGestureFrameLayout(Context context) {
		this(context, null);
	}

	public BackGestureFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		edgeWidth = 24 * density;
		minDistance = 80 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableBackGesture(boolean enable) {
		this.enabled = enable;
	}

	public void setBackGeastureListener(BackGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enabled || listener == null)
			return super.onInterceptTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// A press farther right never starts a gesture.
			tracking = downX <= edgeWidth;
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				float dx = ev.getX() - downX;
				float dy = Math.abs(ev.getY() - downY);
				// More vertical than rightward movement ends tracking for this press, so scrolling
				// children keep the events; once rightward travel passes the slop, returning true
				// sends children a cancel and routes later events to onTouchEvent.
				if (dy > dx)
					tracking = false;
				else if (dx > touchSlop)
					return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enabled || listener == null || !tracking)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			tracking = false;
			// Example at density 2: a press at x 10 and a release at x 200 travel 190 px, past the
			// 160 px minimum, so the listener fires.
			if (ev.getX() - downX >= minDistance)
				listener.onBackGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			return true;
		default:
			return true;
		}
	}
}
