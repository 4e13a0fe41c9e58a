/*
 * Draws a full ring with rimPaint and a 270-degree arc with round caps. It then advances the arc's
 * start by 12 degrees and asks for another draw 16 ms later, so the view animates itself from
 * onDraw for as long as it is visible.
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
 * A loading wheel: an arc that turns while the view is shown.
 */
public class ProgressWheel extends View {
	private static final int ARC_LENGTH = 270;
	private static final int STEP_DEGREES = 12;
	private static final long FRAME_MS = 16;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int angle = 0;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 3 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0x33000000);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(Color.rgb(0xF5, 0x6C, 0x2B));
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are inset by the stroke width so the stroke, which is centred on the bounds,
		// is not clipped at the view's edges.
		float inset = barPaint.getStrokeWidth();
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Subtracting 90 moves the start to the top: at angle 0 the arc begins at -90 degrees and
		// runs 270 degrees clockwise.
		canvas.drawArc(bounds, angle - 90, ARC_LENGTH, false, barPaint);
		if (getVisibility() == VISIBLE) {
			// Modulo 360 keeps angle in 0..348; at 12 degrees every 16 ms a full turn takes 30
			// frames, about 480 ms.
			angle = (angle + STEP_DEGREES) % 360;
			postInvalidateDelayed(FRAME_MS);
		}
	}
}
