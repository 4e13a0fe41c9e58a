/*
 * This bookshelf adapter for batch management shows a checkbox on every book row. Checked state
 * lives in a static map from position to Boolean that all instances share, so the adapter
 * constructed last defines the list and its states. The constructor stores the list and marks
 * every position false, which clears any earlier selection. A tap on a box calls
 * BatchManageActivity.onItemToggled with the row position, and toggleChecked flips that position's
 * entry in the map.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.free.hot.os.android.ui.activity.BatchManageActivity;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.ui.uicontrols.fragment.BookshelfAdapter;

import java.util.HashMap;

public class SelectableAdapter extends BookshelfAdapter {
	/**
	 * These fields are static, so a second adapter replaces the first one's list, states and
	 * context.
	 */
	private static HashMap<Integer, Boolean> mChecked;
	private static ChoiceList items2;
	private static Context context;

	public SelectableAdapter(Context ctx, ChoiceList itemChoices, boolean viewTypes, boolean IsBatchManage) {
		super(ctx, itemChoices, viewTypes, IsBatchManage);
		context = ctx;
		setItems(itemChoices);
		initCheckedStates();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is built on every call from the stored list, and convertView is not reused.
		convertView = createBookView(parent, items2.get(position));
		if (currentHolder != null) {
			// The context must be a BatchManageActivity, otherwise the cast in the handler fails
			// when the box is tapped.
			currentHolder.selectBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((BatchManageActivity) SelectableAdapter.context).onItemToggled(position);
				}
			});
			currentHolder.selectBox.setVisibility(View.VISIBLE);
			// The position must have an entry in the map, that is, lie within the list size seen
			// by initCheckedStates; a missing key would fail to unbox.
			boolean isCheckd = getCheckedStates().get(position);
			currentHolder.selectBox.setChecked(isCheckd);
		}

		return convertView;
	}

	/**
	 * This flips one entry, so a true entry at position 2 becomes false. It then passes the same
	 * map back to setCheckedStates, which reassigns the static field to the same object.
	 */
	public static void toggleChecked(int position) {
		if (mChecked.get(position)) {
			mChecked.put(position, false);
			setCheckedStates(mChecked);
		} else {
			mChecked.put(position, true);
			setCheckedStates(mChecked);
		}
	}

	public static Boolean isChecked(int position) {
		return mChecked.get(position);
	}

	public static HashMap<Integer, Boolean> getCheckedStates() {
		return mChecked;
	}

	public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
		mChecked = checkedStates;
	}

	public void setItems(ChoiceList itemChoices) {
		items2 = itemChoices;
	}

	/**
	 * This fills positions 0 to size-1 with false; for an empty list the map stays empty.
	 */
	public void initCheckedStates() {
		mChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < items2.size(); i++) {
			getCheckedStates().put(i, false);
		}
	}
}
