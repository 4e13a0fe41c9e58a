/*
 * Animates a view's width by writing each interpolated integer into its layout params as it is
 * computed; fraction 0.5 from 100 to 300 sets width 200.
 */
package com.free.hot.os.android.ui.uicontrols.animation;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.IntEvaluator;

public class ViewWidthEvaluator extends IntEvaluator {
	private View view;

	public ViewWidthEvaluator(View view) {
		this.view = view;
	}

	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int value = super.evaluate(fraction, startValue, endValue);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = value;
		// Setting the params again is what makes the view lay itself out at the new width.
		view.setLayoutParams(params);
		return value;
	}
}
