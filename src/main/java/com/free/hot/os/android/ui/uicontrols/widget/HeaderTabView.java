/*
 * Treats its children as tabs by index. initTabs attaches a click handler to each existing child
 * and selects the given tab; select marks the chosen child as selected and, when folded, hides the
 * others.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs in a dialog header; each child view is one tab. The chosen tab is shown selected;
 * folded (not expanded), only the chosen tab is shown.
 */
public class HeaderTabView extends LinearLayout {
	public interface OnTabClickListener {
		void onTabClick(int index);
	}

	private OnTabClickListener listener;
	private int current = 0;
	private boolean expanded = true;

	public HeaderTabView(Context context) {
		this(context, null);
	}

	public HeaderTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnTabCllickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Call after the tab children are added, since children added later get no click handler.
	 */
	public void initTabs(boolean expanded, int index) {
		this.expanded = expanded;
		for (int i = 0; i < getChildCount(); i++) {
			final int tab = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tab is selected before the listener runs, so getCurrentTab already
					// returns the tapped index.
					select(tab);
					if (listener != null)
						listener.onTabClick(tab);
				}
			});
		}
		select(index);
	}

	public int getCurrentTab() {
		return current;
	}

	private void select(int index) {
		// An out-of-range index falls back to tab 0.
		if (index < 0 || index >= getChildCount())
			index = 0;
		current = index;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(i == index);
			child.setVisibility(expanded || i == index ? VISIBLE : GONE);
		}
	}
}
