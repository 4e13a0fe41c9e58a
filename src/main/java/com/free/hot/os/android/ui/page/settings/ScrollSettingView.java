/*
 * Builds the scrolling settings page from the page_read_scroll_seting layout: a scroll mode row
 * that opens a single-choice dialog, and seek bars for scroll speed and page margin. Each control
 * starts from config.setting.txt.scroll in the shared ViewerController and writes back to it. Both
 * bars store progress plus one, and the row beside each bar calls the bar's showNext.
 * updateScrollTimeText derives the speed label from both the speed and the mode. The view must be
 * built with an Activity context, because showChoiceDialog casts to it.
 */
package com.free.hot.os.android.ui.page.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.SeekBar2;

public class ScrollSettingView extends ScrollView implements View.OnClickListener {

	private View scrollTypeView;
	private SeekBar2 scrollTimeSeekBar;
	private SeekBar2 marginSeekBar;
	private ViewerController config = null;
	private Context context;

	public ScrollSettingView(Context context, ViewerController config) {
		super(context);
		this.config = config;
		this.context = context;
		this.initView(context);
	}

	protected void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_read_scroll_seting, this, true);

		// 配置滚动方式
		scrollTypeView = findViewById(R.id.reading_scroll_type);
		scrollTypeView.setOnClickListener(this);
		int index = findValueIndex(
				this.config.setting.txt.scroll.mode,
				this.context.getResources().getStringArray(
						R.array.txt_set_scroll_mode_value));
		String[] titles = this.context.getResources().getStringArray(
				R.array.txt_set_scroll_mode_title);
		// An unmatched mode gives index -1 and leaves the layout text in place.
		if (index > -1 && titles != null && index < titles.length) {
			TextView tv = (TextView) scrollTypeView
					.findViewById(R.id.reading_scroll_txt);
			tv.setText(titles[index]);
		}

		// 配置滚动速度
		scrollTimeSeekBar = (SeekBar2) this.findViewById(R.id.ajdust_scroll_time);
		// scrollTimeListener is set by a field initialiser, which runs before the constructor
		// body, so it is already non-null when initView is called.
		scrollTimeSeekBar.setOnSeekBarChangeListener(scrollTimeListener);
		scrollTimeSeekBar.setKeyProgressIncrement(1);
		scrollTimeSeekBar.setDispBaseValue(1);
		// Progress 0 to 50 maps to speed 1 to 51, so the stored speed is shifted down by one to
		// place the thumb.
		scrollTimeSeekBar.setMax(50);
		scrollTimeSeekBar.setProgress(this.config.setting.txt.scroll.speed - 1);

		// Called directly because the listener ignores setProgress when fromUser is false.
		this.updateScrollTimeText();
		this.findViewById(R.id.adjust_scroll_time_view)
		        .setOnClickListener(this);
		
		//页边距
		marginSeekBar = (SeekBar2) this.findViewById(R.id.ajdust_margin);
		marginSeekBar.setOnSeekBarChangeListener(marginListener);
		marginSeekBar.setKeyProgressIncrement(1);
		marginSeekBar.setDispBaseValue(1);
		// Progress 0 to 7 maps to a margin of 1 to 8 pixels.
		marginSeekBar.setMax(7);
		marginSeekBar.setProgress(this.config.setting.txt.scroll.margin - 1);
		
		TextView tv = (TextView) this.findViewById(R.id.ajdust_margin_txt);
		tv.setText(this.config.setting.txt.scroll.margin + "像素");
		this.findViewById(R.id.ajdust_margin_view).setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		if (view.equals(this.scrollTypeView)) {
			int index;
			String[] values = this.context.getResources().getStringArray(
					R.array.txt_set_scroll_mode_value);
			// index is -1 when the stored mode is not among the values, and it is passed unchanged
			// as the dialog's checked item.
			index = findValueIndex(config.setting.txt.scroll.mode, values);
			this.showChoiceDialog(R.string.txt_set_scroll_mode,
					R.array.txt_set_scroll_mode_title, index,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String[] values = ScrollSettingView.this.context
									.getResources().getStringArray(
											R.array.txt_set_scroll_mode_value);
							String[] titles = ScrollSettingView.this.context
									.getResources().getStringArray(
											R.array.txt_set_scroll_mode_title);
							// which is checked against values only. titles is read at the same
							// index, and every value must parse as an integer.
							if (which > -1 && which < values.length) {
								ScrollSettingView.this.config
										.setting.txt.scroll.mode = Integer
										.parseInt(values[which]);
								TextView tv = (TextView) ScrollSettingView.this.scrollTypeView
										.findViewById(R.id.reading_scroll_txt);
								tv.setText(titles[which]);
							}
						}
					});
		} else {
			// Any other view is matched by id against the two seek bar rows; an unknown id does
			// nothing.
			int vid = view.getId();
			if (vid == R.id.adjust_scroll_time_view) {
				if (scrollTimeSeekBar != null) {
					scrollTimeSeekBar.showNext();
				}
			}else if (vid == R.id.ajdust_margin_view) {
				if (marginSeekBar != null) {
					marginSeekBar.showNext();
				}
			}
		}
	}

	private void showChoiceDialog(int titleid, int singleChoiceItemsid,
			int checkedItem, DialogInterface.OnClickListener eventListener) {
		// create message dialog
		Activity context = (Activity) this.getContext();
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(titleid);
		dialog.setSingleChoiceItems(singleChoiceItemsid, checkedItem,
				eventListener);
		dialog.setNegativeButton(R.string.ok, null);
		dialog.clearDimFlags();
		dialog.show();
	}

	private int findValueIndex(int key, String[] keys) {
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equalsIgnoreCase("" + key)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Listens only to user moves: it stores speed as progress plus one, then recomputes the
	 * derived time label.
	 */
	private SeekBar.OnSeekBarChangeListener scrollTimeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				ScrollSettingView.this.config.setting
						.txt.scroll.speed = progress + 1;
				ScrollSettingView.this.updateScrollTimeText();
			}
		}
	};
	
	/**
	 * Listens only to user moves, and stores the margin as progress plus one.
	 */
	private SeekBar.OnSeekBarChangeListener marginListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				ScrollSettingView.this.config.setting
						.txt.scroll.margin = progress + 1;
				TextView tv = (TextView) ScrollSettingView.this
				        .findViewById(R.id.ajdust_margin_txt);
				// The label uses the same progress + 1 as the stored margin; for example, progress
				// 2 shows 3.
				tv.setText(progress + 1 + "像素");
			}
		}
	};

	private void updateScrollTimeText() {
		// The base time is 20 plus 5 per speed step; for example, speed 4 gives 40.
		int time = 20 + this.config.setting.txt.scroll.speed * 5;
		switch (ScrollSettingView.this
				.config.setting.txt.scroll.mode) {
		// Modes 2 and 3 replace the base time with 50 per step, so speed 4 shows 200. The cases
		// that follow add nothing, so falling through keeps that value.
		case 2:
		case 3:
			time = this.config.setting
					.txt.scroll.speed * 50;
		case 0:
		case 1:
		default:
		}
		TextView tv = (TextView) this
				.findViewById(R.id.adjust_scroll_time_txt);
		tv.setText(time + "毫秒");
	}
}
