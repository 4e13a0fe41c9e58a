/*
 * Stores item string ids, optional icon ids, their listeners and a width scale, and on each click
 * builds a fresh IconMenuDialog from them and shows it against this view. Nothing is cached
 * between taps, so changes made through the setters or clearMenu take effect on the next click.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A menu button of the title bar: tapping it drops down the list of menu items set on it, with
 * a row of icons above them when icons are set.
 */
public class ActionBarPopMenuImage extends ImageView implements View.OnClickListener {
	private int[] itemIds;
	private DialogInterface.OnClickListener itemListener;
	private int[] iconIds;
	private IconMenuDialog.OnIconClickListener iconListener;
	/**
	 * 0 means no scale was set, and the dialog keeps its own width.
	 */
	private float widthScale = 0;

	public ActionBarPopMenuImage(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public ActionBarPopMenuImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/** The menu items, as string resource ids; the listener is told the chosen position. */
	public void setMenuItems(int[] itemIds, DialogInterface.OnClickListener listener) {
		this.itemIds = itemIds;
		this.itemListener = listener;
	}

	/** The icons shown above the items; the listener is told the chosen icon's position. */
	public void setMenuIcons(int[] iconIds, IconMenuDialog.OnIconClickListener listener) {
		this.iconIds = iconIds;
		this.iconListener = listener;
	}

	/** The drop-down list's width as a multiple of this button's width. */
	public void setDropdownListScaleWidth(float scale) {
		this.widthScale = scale;
	}

	public void clearMenu() {
		itemIds = null;
		itemListener = null;
		iconIds = null;
		iconListener = null;
	}

	@Override
	public void onClick(View v) {
		// Without items no dialog opens, even when icons are set.
		if (itemIds == null || itemIds.length == 0) {
			return;
		}
		IconMenuDialog dialog = new IconMenuDialog(getContext());
		if (widthScale > 0) {
			dialog.setWidthScale(widthScale);
		}
		CharSequence[] texts = new CharSequence[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			// Titles are looked up at click time, so they follow the current resources.
			texts[i] = getContext().getString(itemIds[i]);
		}
		dialog.setItems(texts, itemListener);
		// Icons are cleared before new ones are added, and the icon callback is passed only when
		// icons exist.
		dialog.clearIcons();
		if (iconIds != null) {
			for (int id : iconIds) {
				dialog.addIcon(id);
			}
			dialog.setIconCallback(iconListener);
		}
		dialog.show(this);
	}
}
