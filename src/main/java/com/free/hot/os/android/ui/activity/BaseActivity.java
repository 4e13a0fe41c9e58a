package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;

import java.util.HashMap;
import java.util.Map;

/**
 * The frame of the app's secondary screens: a title bar (back button and title) above a content
 * area. A screen reads its arguments in initData (the saved state, else the intent's extras),
 * builds its views in initContent (setContentView fills the content area), may name its title in
 * getTitleResId, put views at the right of the title bar (addTitleRightView) and build its menu in
 * showOptionsMenu (addActionBarImage), handles Back in onBackKeyPressed and returns a result from
 * getResultCode.
 */
public class BaseActivity extends Activity {
	/** getResultCode's answer when the screen sets no result. */
	protected static final int NO_RESULT = Integer.MIN_VALUE;

	/** The whole window: the title bar (R.id.titlebar) above the content area. */
	protected LinearLayout rootLayout;
	protected View titleBar;
	protected TextView titleView;
	/** Holds the views a screen puts at the right end of the title bar. */
	protected LinearLayout titleRightLayout;
	protected FrameLayout contentLayout;
	private final Map<Integer, ActionBarPopMenuImage> actionBarImages = new HashMap<Integer, ActionBarPopMenuImage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		initData(args != null ? args : new Bundle());

		rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.start_base_activity, null);
		titleBar = rootLayout.findViewById(R.id.titlebar);
		titleView = (TextView) rootLayout.findViewById(R.id.titlebar_title);
		titleRightLayout = (LinearLayout) rootLayout.findViewById(R.id.titlebar_right);
		contentLayout = (FrameLayout) rootLayout.findViewById(R.id.titlebar_content);
		View back = rootLayout.findViewById(R.id.titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackKeyPressed();
			}
		});
		super.setContentView(rootLayout);

		initContent(savedInstanceState);
		int title = getTitleResId(savedInstanceState);
		if (title != 0) {
			setTitle(title);
		}
		showOptionsMenu();
	}

	/** Builds the screen's title bar menu (see addActionBarImage); called once the content is built. */
	public void showOptionsMenu() {
	}

	/**
	 * The menu button at the given position of the title bar's right end, created on first use;
	 * its icon is set to iconResId.
	 */
	protected ActionBarPopMenuImage addActionBarImage(int position, int iconResId) {
		ActionBarPopMenuImage image = actionBarImages.get(position);
		if (image == null) {
			image = new ActionBarPopMenuImage(this);
			image.setScaleType(android.widget.ImageView.ScaleType.CENTER);
			int size = (int) (48 * getResources().getDisplayMetrics().density);
			titleRightLayout.addView(image, Math.min(position, titleRightLayout.getChildCount()),
					new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
			actionBarImages.put(position, image);
		}
		image.setImageResource(iconResId);
		return image;
	}

	/** Reads the screen's arguments. */
	protected void initData(Bundle bundle) {
	}

	/** Builds the screen's views. */
	protected void initContent(Bundle savedInstanceState) {
	}

	/** The title shown in the title bar, 0 to keep the current one. */
	protected int getTitleResId(Bundle savedInstanceState) {
		return 0;
	}

	/** Fills out with the screen's result and returns the result code, or NO_RESULT. */
	protected int getResultCode(Bundle out) {
		return NO_RESULT;
	}

	/** Back, from the key or the title bar's back button: closes the screen. */
	protected void onBackKeyPressed() {
		finish();
	}

	/** Closes the screen. */
	protected void closePage() {
		finish();
	}

	/** Goes back as the Back key does. */
	protected void doBack() {
		onBackKeyPressed();
	}

	/** Readies the content area for the screen's views: the page background of the app's screens. */
	protected void prepareContentView() {
		if (contentLayout != null) {
			contentLayout.setBackgroundColor(getResources().getColor(R.color.local_page_bg));
		}
	}

	/** The text button at the right end of the title bar (created on first use); tapping it goes back. */
	protected void setToolbarButtonText(CharSequence text) {
		if (toolbarButton == null) {
			toolbarButton = new TextView(this);
			toolbarButton.setId(R.id.local_toolbar_button);
			toolbarButton.setGravity(android.view.Gravity.CENTER);
			int pad = (int) (8 * getResources().getDisplayMetrics().density);
			toolbarButton.setPadding(pad, 0, pad, 0);
			toolbarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doBack();
				}
			});
			addTitleRightView(toolbarButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		toolbarButton.setText(text);
	}

	private TextView toolbarButton;

	/** A web page the screen shows has loaded (called by CustomWebView). */
	public void onPageReady() {
	}

	/** Puts a view (a button, a panel) at the right end of the title bar. */
	protected void addTitleRightView(View view, ViewGroup.LayoutParams params) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		titleRightLayout.addView(view, params);
	}

	/** Sets the background colour of the whole screen. */
	protected void setPageBackground(int colorResId) {
		rootLayout.setBackgroundColor(getResources().getColor(colorResId));
	}

	@Override
	public void onBackPressed() {
		onBackKeyPressed();
	}

	@Override
	public void finish() {
		Bundle out = new Bundle();
		int code = getResultCode(out);
		if (code != NO_RESULT) {
			Intent data = new Intent();
			data.putExtras(out);
			setResult(code, data);
		}
		super.finish();
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, contentLayout, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (contentLayout == null) {
			super.setContentView(view, params);
			return;
		}
		contentLayout.removeAllViews();
		contentLayout.addView(view, params);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}
}
