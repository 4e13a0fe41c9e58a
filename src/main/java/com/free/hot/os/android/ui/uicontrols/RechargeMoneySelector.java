/*
 * Builds a vertical column of recharge amount buttons from styled text and keeps one of them
 * selected. setItems replaces all children; with more than five items only the first four show,
 * and a trailing more button reveals the rest and then hides itself. Button ids are the item index
 * plus one, so onClick subtracts one to get the selected index, while id 1000 marks the more
 * button. setDefault selects an index from code and shows the hidden buttons when the index is
 * above 4. getSelectId returns the last index chosen by a tap or by setDefault.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.base.R;

public class RechargeMoneySelector extends LinearLayout implements
		View.OnClickListener {

	private Context context;

	private Button[] buttons;

	private Button moreButton;

	/**
	 * Index into buttons, not a view id; it is 0 before any choice is made.
	 */
	private int selectedId;

	public RechargeMoneySelector(Context context) {

		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);

	}

	public RechargeMoneySelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);

	}

	/**
	 * All sizes are in dp through unit 1 (COMPLEX_UNIT_DIP); for example 40 dp is 120 px at
	 * density 3. The button adds itself to this layout before it is returned.
	 */
	private Button createButton(int id, Spanned amount) {
		Button button = new Button(context);
		button.setId(id);
		button.setBackgroundResource(R.drawable.check_down_chapter_selector);
		button.setTextColor(Color.rgb(80, 80, 80));
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setText(amount);
		button.setOnClickListener(this);
		int padding;

		int height;
		int marginTop;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		padding = (int) TypedValue.applyDimension(1, 20.0F, dm);
		height = (int) TypedValue.applyDimension(1, 40.0F, dm);
		marginTop = (int) TypedValue.applyDimension(1, 5.0F, dm);

		button.setTextSize(15);
		button.setPadding(padding, 0, 0, 0);
		button.setMinHeight(height);

		LayoutParams myLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myLP.topMargin = marginTop;

		button.setLayoutParams(myLP);

		addView(button);
		return button;
	}

	private Button createMoreButton() {
		Button button = new Button(context);
		// 1000 is the id onClick checks for, while amount buttons use ids from 1 up.
		button.setId(1000);
		button.setBackgroundResource(R.drawable.lfy_shape_recharge_more);
		button.setTextColor(Color.rgb(80, 80, 80));
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setText(R.string.recharge_pay_more);
		button.setOnClickListener(this);
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_edit_right_down, 0);
		int padding;

		int height;
		int marginTop;
		int textMargin;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		padding = (int) TypedValue.applyDimension(1, 20.0F, dm);
		height = (int) TypedValue.applyDimension(1, 40.0F, dm);
		marginTop = (int) TypedValue.applyDimension(1, 5.0F, dm);
		textMargin = (int) TypedValue.applyDimension(1, 5.0F, dm);

		button.setTextSize(15);
		button.setPadding(padding, 0, 0, 0);
		button.setMinHeight(height);

		button.setCompoundDrawablePadding(textMargin);
		
		LayoutParams myLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myLP.topMargin = marginTop;

		button.setLayoutParams(myLP);

		addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == 1000) {
			// Indexes 4 and up are the buttons that setItems hid.
			for (int i = 4; i < buttons.length; i++) {
				buttons[i].setVisibility(View.VISIBLE);
			}
			moreButton.setVisibility(View.GONE);
		} else {
			// Ids start at 1, so the third button has id 3 and index 2.
			id--;
			selectedId=id;
			for (int i = 0; i < buttons.length; i++) {
				if(selectedId!=i)
					buttons[i].setSelected(false);
				else
				buttons[i].setSelected(true);
			}
		}
	}

	public void setItems(Spanned[] items) {
		if (items != null) {
			// Old buttons and any more button are removed before the new set is built; null input
			// leaves the current buttons in place.
			removeAllViews();
			final int size = items.length;
			buttons = new Button[size];
			// Five or fewer buttons fit without a more button, so moreButton is created only in
			// the else branch.
			if (size <= 5) {
				for (int i = 0; i < size; i++) {
					final Spanned amount = items[i];
					buttons[i] = createButton(i+1, amount);
				}
			} else {
				for (int i = 0; i < size; i++) {
					final Spanned amount = items[i];
					buttons[i] = createButton(i+1, amount);
					// For example, with 7 items indexes 0 to 3 stay visible and 4 to 6 are hidden
					// behind the more button.
					if (i >= 4)
						buttons[i].setVisibility(View.GONE);
				}
				moreButton = createMoreButton();
			}
		}
	}

	public void setDefault(int index) {
		if (buttons != null&&index>=0&&index < buttons.length) {
			for (int i = 0; i < buttons.length; i++) {
				if(index!=i)
					buttons[i].setSelected(false);
				else
				buttons[i].setSelected(true);
			}
			selectedId=index;
			// An index above 4 needs at least six buttons, so moreButton exists whenever this
			// branch runs.
			if(selectedId>4){
				for (int i = 4; i < buttons.length; i++) {
					buttons[i].setVisibility(View.VISIBLE);
				}
				moreButton.setVisibility(View.GONE);
			}
		}
	}

	public int getSelectId() {
		return selectedId;
	}

}
