/*
 * Builds the gesture settings page from the page_click_seting layout. The double-click interval
 * row opens a single-choice dialog, and two toggles store the page-turn tap area and the
 * long-press action. Stored integers are shown by finding them in a value array with
 * findValueIndex and taking the title at the same position. Every value is written into the shared
 * ViewerController as soon as it changes. The constructor needs an Activity context because
 * showChoiceDialog casts to it.
 */
package com.free.hot.os.android.ui.page.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;

public class GestureSettingView extends ScrollView implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	private View hitGapTimeView;
	private ToggleButton hitAreaToggle;
	private ToggleButton pressLongToggle;
	private ViewerController config = null;
	private Context context;

	public GestureSettingView(Context context, ViewerController config) {
		super(context);
		this.config = config;
		this.context = context;
		this.initView(context);
	}
	
	protected void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_click_seting, this, true);

		//双击时间间隔
		hitGapTimeView = findViewById(R.id.hit_gap_time);	
		hitGapTimeView.setOnClickListener(this);	
		String[] values = this.context.getResources().getStringArray(R.array.txt_set_gesture_clk_interval_value);
		// If clickInterval is not among the values, index is -1 and the label keeps its layout
		// text.
		int index = findValueIndex(config.setting.gestures.clickInterval, values);
		String[] titles = this.context.getResources().getStringArray(R.array.txt_set_gesture_clk_interval_title);
		if (titles!=null && index>-1 && index<titles.length){
			TextView tv =  (TextView) hitGapTimeView.findViewById(R.id.hit_gap_time_txt);
			tv.setText(titles[index]);
		}
		
		//翻页点击区域：未选中时左右，选中时上下
		this.hitAreaToggle = (ToggleButton)this.findViewById(R.id.hit_area);
		// The listener is attached before setChecked. If the layout's initial state differs from
		// the stored one, the change handler runs, writes reverseTurn back and updates the
		// description.
		this.hitAreaToggle.setOnCheckedChangeListener(this);
		boolean isChecked = false;
		// reverseTurn on means top/bottom, off left/right.
		if (this.config.setting.page.reverseTurn){
			isChecked = true;
		}
		this.hitAreaToggle.setChecked(isChecked);
		TextView tv =  (TextView) this.findViewById(R.id.hit_area_desc);
		// The description is also set here because, when the layout's state already matches,
		// setChecked fires no change and the handler does not run.
		tv.setText(isChecked?R.string.page_turn_page_area_tb:R.string.page_turn_page_area_lr);
	
		//屏幕长按设置
		this.pressLongToggle = (ToggleButton)this.findViewById(R.id.press_long_screen);
		// Only an exact stored value of 131 shows as checked; any other value shows unchecked.
		// This listener is attached after setChecked, so the sync does not write back.
		this.pressLongToggle.setChecked(this.config.setting.operation.longPressAction == 131);
		this.pressLongToggle.setOnCheckedChangeListener(this);
	}
	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		if (view.equals(this.hitGapTimeView)){
			int index;
			String[] values = this.context.getResources().getStringArray(R.array.txt_set_gesture_clk_interval_value);
			// index is -1 when the stored interval is not in the array, and it is passed unchanged
			// as the dialog's checked item.
			index = findValueIndex(config.setting.gestures.clickInterval,  values);			
			this.showChoiceDialog(R.string.txt_set_gesture_clk_interval,R.array.txt_set_gesture_clk_interval_title,index,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String[] values = GestureSettingView.this.context.getResources().getStringArray(R.array.txt_set_gesture_clk_interval_value);
							String[] titles = GestureSettingView.this.context.getResources().getStringArray(R.array.txt_set_gesture_clk_interval_title);
							// which is checked against values only, and titles is indexed with it
							// too, so both arrays must be at least that long. Each value must be a
							// decimal integer for parseInt to succeed.
							if (which>-1 && which<values.length){
								GestureSettingView.this.config.setting.gestures.clickInterval = Integer.parseInt(values[which]);
								TextView tv =  (TextView) GestureSettingView.this.hitGapTimeView.findViewById(R.id.hit_gap_time_txt);
								tv.setText(titles[which]);
							}

						}
					});
		}
		
	}
	



	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.equals(this.hitAreaToggle)){
			// Checked means top/bottom, the same rule initView uses to read it back.
			this.config.setting.page.reverseTurn = isChecked;
			TextView tv =  (TextView) this.findViewById(R.id.hit_area_desc);
			// Keeps the description in step with every flip, whether the user or initView's
			// setChecked caused it.
			tv.setText(isChecked?R.string.page_turn_page_area_tb:R.string.page_turn_page_area_lr);
		}else if(buttonView.equals(this.pressLongToggle)){
			// Checked stores 131 and unchecked stores 128. Flipping the toggle therefore replaces
			// any other stored value with one of these two.
			this.config.setting.operation.longPressAction = isChecked?131:128;
		}
		
	}
	
	
	/**
	 * Casts the view's context to Activity. The list callback stores the choice and relabels the
	 * row; the ok button only closes the dialog.
	 */
	private void showChoiceDialog(int titleid,int singleChoiceItemsid,int checkedItem,DialogInterface.OnClickListener eventListener){
		// create message dialog
		Activity context = (Activity)this.getContext();
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(titleid);
		dialog.setSingleChoiceItems(singleChoiceItemsid,checkedItem,eventListener);
		dialog.setNegativeButton(R.string.ok, null);
        dialog.clearDimFlags();
		dialog.show();
	}
	
	/**
	 * Returns the first index whose text equals key in decimal, ignoring case, or -1 for a null
	 * array or no match. For example, key 250 against {"200","250"} returns 1.
	 */
	private int findValueIndex(int key,String[] keys){
		if(keys!=null){
			for(int i=0;i<keys.length;i++){
				if(keys[i].equalsIgnoreCase(""+key)){
					return i;
				}
			}
		}		
		return -1;
	}
}
