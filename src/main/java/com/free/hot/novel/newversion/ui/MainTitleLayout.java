/*
 * Inflates the title layout into itself and wires its clicks: tab and more taps go to an optional
 * OnFunListener, and search opens SearchPageActivity directly. Callers set the look:
 * selectBookShelf and selectBookCity mark the current tab and show or hide the more button.
 * getEditModeTextView exposes the done text, which starts hidden, and refreshRedDot re-reads the
 * sign-in state.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.ui.activity.SearchPageActivity;
import com.ikan.novel.R;

/**
 * The title bar of the home pages: the "bookshelf" and "book city" tabs, the more button of the
 * bookshelf, the search button (opens the search page), the "done" text shown while the shelf is
 * in edit mode, and a red dot while today's sign-in is still open. Tapping a tab or more is passed
 * to the OnFunListener.
 */
public class MainTitleLayout extends RelativeLayout {

	/**
	 * Receiver for the title bar's tab and more taps; set with setOnFunListener.
	 */
	public interface OnFunListener {
		void onMore();

		void toBookShelf();

		void toBookCity();
	}

	private TextView bookShelfTab;
	private TextView bookCityTab;
	private ImageView moreView;
	private ImageView redDotView;
	private TextView editModeTextView;
	private OnFunListener onFunListener;

	public MainTitleLayout(Context context) {
		super(context);
		init();
	}

	public MainTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Inflated with this view as the parent and attached, so the layout's views become
		// children of this RelativeLayout and the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.start_main_title_layout, this);
		bookShelfTab = (TextView) findViewById(R.id.start_mtl_book_shelf);
		bookCityTab = (TextView) findViewById(R.id.start_mtl_book_city);
		moreView = (ImageView) findViewById(R.id.start_mtl_more);
		redDotView = (ImageView) findViewById(R.id.start_mtl_red_dot);
		editModeTextView = (TextView) findViewById(R.id.start_mtl_edit_mode);

		bookShelfTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler checks the listener at tap time, so taps before setOnFunListener
				// are ignored and the listener can be replaced later.
				if (onFunListener != null) {
					onFunListener.toBookShelf();
				}
			}
		});
		bookCityTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFunListener != null) {
					onFunListener.toBookCity();
				}
			}
		});
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFunListener != null) {
					onFunListener.onMore();
				}
			}
		});
		findViewById(R.id.start_mtl_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), SearchPageActivity.class));
			}
		});
		// The done text stays hidden until a caller shows it through getEditModeTextView.
		editModeTextView.setVisibility(View.GONE);
		// Runs once at creation; the dot changes afterwards only when refreshRedDot is called
		// again.
		refreshRedDot();
	}

	public void setOnFunListener(OnFunListener onFunListener) {
		this.onFunListener = onFunListener;
	}

	/** Marks the bookshelf tab as the current page; the shelf has the more button. */
	public void selectBookShelf() {
		select(true);
		moreView.setVisibility(View.VISIBLE);
	}

	/** Marks the book city tab as the current page. */
	public void selectBookCity() {
		select(false);
		moreView.setVisibility(View.GONE);
	}

	private void select(boolean shelf) {
		// Both colours are read on every call; the chosen tab gets the selected colour and
		// selected state, the other tab the normal ones.
		int on = ContextCompat.getColor(getContext(), R.color.start_tab_selected);
		int off = ContextCompat.getColor(getContext(), R.color.start_tab_normal);
		bookShelfTab.setSelected(shelf);
		bookCityTab.setSelected(!shelf);
		bookShelfTab.setTextColor(shelf ? on : off);
		bookCityTab.setTextColor(shelf ? off : on);
	}

	public View getMoreView() {
		return moreView;
	}

	public TextView getEditModeTextView() {
		return editModeTextView;
	}

	/** Shows the red dot while the user has not signed in today. */
	public void refreshRedDot() {
		boolean checkedIn = UserManager.getInstance().isCheckedInToday();
		redDotView.setVisibility(checkedIn ? View.GONE : View.VISIBLE);
	}
}
