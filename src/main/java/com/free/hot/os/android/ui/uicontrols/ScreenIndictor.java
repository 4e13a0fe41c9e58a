/*
 * Shows a horizontal row of dot images, one per screen, with the current screen's dot in the on
 * image and the rest in the off image. It starts with four dots on screen 0. setCount or
 * setCountWithDrawables rebuilds the row and can swap in new images that stay for later calls,
 * while setCurScreen only swaps images on the existing dots.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.R;

public class ScreenIndictor extends LinearLayout {

	/**
	 * Index of the dot shown as on; it stays -1 only until initIndicator sets it.
	 */
	private int curScreen = -1;

	private int screenCount = 0;

	private Drawable onDrawable;
	private Drawable offDrawable;

	public ScreenIndictor(Context context) {
		super(context, null);

		initIndicator(context);
	}

	public ScreenIndictor(Context context, AttributeSet attrs) {
		super(context, attrs);

		initIndicator(context);
	}

	/**
	 * 初始化指示器
	 * 
	 * @param context
	 */
	protected void initIndicator(Context context) {
		onDrawable = getContext().getResources().getDrawable(
				R.drawable.screen_indictor_on);
		offDrawable = getContext().getResources().getDrawable(
				R.drawable.screen_indictor_off);
		LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		selfParams.gravity = Gravity.CENTER;

		setLayoutParams(selfParams);
		setOrientation(LinearLayout.HORIZONTAL);

		// A default row, so the view shows dots before any caller sets a count.
		setCount(4, 0);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		onDrawable = null;
		offDrawable = null;
	}

	/**
	 * 设置屏幕个数
	 * 
	 * @param count
	 *            屏幕数
	 * @param start
	 *            启始屏
	 */
	public void setCount(int count, int start) {
		setCountWithDrawables(count, start, null, null);
	}

	/**
	 * 设置屏幕个数,并自定义样式
	 * 
	 * @param count
	 *            屏幕数
	 * @param start
	 *            启始屏
	 * @param onDrawa
	 *            当前屏图
	 * @param offDraw
	 *            其他屏图
	 */
	public void setCountWithDrawables(int count, int start, Drawable onDrawa,
			Drawable offDraw) {
		// A start that is not below count skips the whole call, so count 0, or start 4 with count
		// 4, leaves the old row in place.
		if (start < count) {
			removeAllViews();

			screenCount = count;
			curScreen = start;

			// Null keeps the current image, so custom images carry over into later setCount calls.
			if (onDrawa != null)
				onDrawable = onDrawa;

			if (offDraw != null)
				offDrawable = offDraw;

			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			for (int i = 0; i < count; i++) {
				ImageView item = new ImageView(getContext());
				item.setImageDrawable(i == curScreen ? onDrawable : offDrawable);
				// Padding is in raw pixels, 5 on each side.
				item.setPadding(5, 0, 5, 0);
				addView(item, itemParams);
			}
		}

	}

	/**
	 * 修改指示器状态
	 * 
	 * @param screen
	 *            屏幕索引
	 */
	public void setCurScreen(int screen) {
		curScreen = screen;

		ImageView v;
		// Loops over the stored count, so it relies on the row built by setCountWithDrawables; a
		// screen outside 0 to count-1 turns every dot off.
		for (int i = 0; i < screenCount; i++) {
			v = (ImageView) getChildAt(i);
			v.setImageDrawable(i == curScreen ? onDrawable : offDrawable);
		}
	}

	/**
	 * 获取当前屏幕索引,从0开始
	 * 
	 * @return 当前屏幕索引
	 */
	public int getCurScreen() {
		return curScreen;
	}

	public int getScreenCount() {
		return screenCount;
	}

}
