/*
 * Lays its children out in a row and turns clicks on them into position-based callbacks. The
 * constructor only sets the orientation; a subclass adds its item views and then calls init, which
 * looks up each position through getItemView and attaches a handler capturing that position. Views
 * added after init get no handler, and the listener can be set or replaced at any time because it
 * is read on every click.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row of a fixed number of item views, addressed by position (0 to
 * getmaxItemCount() - 1). A subclass builds its items in init, then calls super.init, which hands
 * item clicks to the listener with the item's position.
 */
public abstract class AbsToolbar extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(AbsToolbar toolbar, int position);
	}

	private OnItemClickListener itemClickListener;

	public AbsToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	/** Makes the items clickable; subclasses inflate their items first. */
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// getmaxItemCount bounds the loop; positions with no child give null and are skipped.
		for (int i = 0; i < getmaxItemCount(); i++) {
			// A final copy per pass, so each handler reports its own position rather than the
			// loop's last value.
			final int position = i;
			View item = getItemView(i);
			if (item != null) {
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(AbsToolbar.this, position);
						}
					}
				});
			}
		}
	}

	/** How many items the toolbar has. */
	public abstract int getmaxItemCount();

	/** The item at this position, or null past the last one. */
	public View getItemView(int position) {
		// Position maps straight to child index: with 3 children, positions 3 and -1 both give
		// null.
		return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
	}

	/** The background every item gets. */
	public abstract void setSelector(int selector);

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}
}
