/*
 * A clickable View that draws itself from the checked field. onClick inverts the field through
 * setChecked, which redraws, and then reports the new value. A direct setChecked call redraws
 * without notifying the listener, so changes made in code are silent. The switch starts checked.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob, on at the right. A tap turns it over and
 * tells the listener the new state.
 */
public class SwitchView extends View implements View.OnClickListener {
	public interface SwitchListener {
		void onClick(boolean isChecked);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked = true;
	private SwitchListener listener;
	private final float density;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
		setOnClickListener(this);
	}

	public void setOnSwitchClick(SwitchListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		setChecked(!checked);
		if (listener != null)
			listener.onClick(checked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 52 by 30 dp; resolveSize keeps that unless the parent demands an exact size or
		// sets a smaller limit.
		int w = resolveSize((int) (52 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		track.set(0, 0, getWidth(), h);
		paint.setColor(checked ? Color.rgb(0xF5, 0x6C, 0x2B) : Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		// The knob's radius leaves a 2 dp margin inside the track, and its centre sits half a
		// height from either end: at 30 dp tall the radius is 13 dp, centred 15 dp in.
		float r = h / 2 - 2 * density;
		float cx = checked ? getWidth() - h / 2 : h / 2;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, h / 2, r, paint);
	}
}
