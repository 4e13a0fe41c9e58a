/*
 * Builds a scrolling settings page from the page_anim_sound_seting layout for the animation
 * duration, the text and picture page effects, and the sound flag. Each control starts from
 * config.setting.fx in the shared ViewerController, and each change is written back to it. The
 * three clickable rows open a single-choice dialog through showChoiceDialog. findValueIndex turns
 * a stored integer into a position in a value array, and the title array at that same position
 * supplies the row label and the preselected dialog item. The sound toggle writes straight into
 * config through onCheckedChanged.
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

/**
 * Settings page for the page-turn animation length, the page-turn effects for text and for
 * pictures, and the page-turn sound. Each choice is written into config.setting.fx as soon
 * as it is made.
 */
public class AnimSoundSettingView extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View animTimeView;
	private View novelTurnPageView;
	private View picTurnPageView;
	/**
	 * Shared settings holder that every handler reads and writes. initView dereferences it from
	 * the constructor, so it must be non-null when the view is built.
	 */
	private ViewerController config = null;
	private ToggleButton soundToggle;
	private Context context;
	
	public AnimSoundSettingView(Context context, ViewerController config) {
		super(context);
		this.config = config;
		this.context = context;
		this.initView(context);
	}
	
	
	protected void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_anim_sound_seting, this, true);

		//配置动画时长
		animTimeView = findViewById(R.id.anim_time);	
		animTimeView.setOnClickListener(this);	
		// At construction the label is the raw duration plus a suffix. After a dialog choice it
		// shows the matching entry of the duration title array instead.
		int time = config.setting.fx.txtPage.duration;
		TextView tv =  (TextView) animTimeView.findViewById(R.id.anim_time_txt);
		tv.setText(time+"毫秒");
		
		//小说阅读翻页效果
		novelTurnPageView = findViewById(R.id.novel_turn_page);	
		novelTurnPageView.setOnClickListener(this);	
		// The stored type is looked up in sys_set_fx_type_value2, and the label comes from the
		// same position in sys_set_fx_type_title2. If the type is not found, index is -1 and the
		// layout's own text stays.
		int index = findValueIndex(config.setting.fx.txtPage.type, 
				this.context.getResources().getStringArray(R.array.sys_set_fx_type_value2));
		String[] titles = this.context.getResources().getStringArray(R.array.sys_set_fx_type_title2);
		if (index>-1 && titles!=null && index<titles.length){
			tv =  (TextView) this.novelTurnPageView.findViewById(R.id.novel_turn_page_txt);
			tv.setText(titles[index]);
		}
		
		//漫画阅读翻页效果
		picTurnPageView = findViewById(R.id.pic_turn_page);	
		picTurnPageView.setOnClickListener(this);	
		// The picture row uses the same value/title pair as the text row, and reads picPage
		// instead of txtPage.
		index = findValueIndex(config.setting.fx.picPage.type, 
				this.context.getResources().getStringArray(R.array.sys_set_fx_type_value2));
		titles = this.context.getResources().getStringArray(R.array.sys_set_fx_type_title2);
		if (index>-1 && titles!=null && index<titles.length){
			tv =  (TextView) this.picTurnPageView.findViewById(R.id.pic_turn_page_txt);
			tv.setText(titles[index]);
		}
		
		//翻页声音
		this.soundToggle = (ToggleButton)this.findViewById(R.id.open_sound_type);
        // setChecked runs before the listener is attached, so this initial sync does not reach
        // onCheckedChanged or write the value back.
        this.soundToggle.setChecked(this.config.setting.fx.soundFx);
        this.soundToggle.setOnCheckedChangeListener(this);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the sound toggle is handled; any other button is ignored.
		if(buttonView.equals(this.soundToggle)){
			this.config.setting.fx.soundFx = isChecked;
		}		
	}
	

	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		if (view.equals(this.animTimeView)){
			int index;
			String[] values = this.context.getResources().getStringArray(R.array.sys_set_fx_duration_value);
			// When the stored duration is not among the values, index is -1 and is passed through
			// unchanged as the dialog's checked item.
			index = findValueIndex(config.setting.fx.txtPage.duration,  values);			
			this.showChoiceDialog(R.string.sys_set_fx_duration,R.array.sys_set_fx_duration_title,index,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String[] values = AnimSoundSettingView.this.context.getResources().getStringArray(R.array.sys_set_fx_duration_value);
							String[] titles = AnimSoundSettingView.this.context.getResources().getStringArray(R.array.sys_set_fx_duration_title);
							// which is bounds-checked against values only, and titles is read at
							// the same index. The title array therefore needs at least as many
							// entries as the value array. Each value must be a decimal integer, or
							// parseInt throws NumberFormatException.
							if (which>-1 && which<values.length){
								AnimSoundSettingView.this.config.setting.fx.setDuration(Integer.parseInt(values[which]));
								TextView tv =  (TextView) AnimSoundSettingView.this.animTimeView.findViewById(R.id.anim_time_txt);
								tv.setText(titles[which]);
							}
 
						}
					});
		}else if (view.equals(this.novelTurnPageView)){
			int index;
			String[] values = this.context.getResources().getStringArray(R.array.sys_set_fx_type_value2);
			index = findValueIndex(config.setting.fx.txtPage.type,  values);			
			this.showChoiceDialog(R.string.sys_set_txt_turn_page_fx_type,R.array.sys_set_fx_type_title2,index,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String[] values = AnimSoundSettingView.this.context.getResources().getStringArray(R.array.sys_set_fx_type_value2);
							String[] titles = AnimSoundSettingView.this.context.getResources().getStringArray(R.array.sys_set_fx_type_title2);
							if (which>-1 && which<values.length){
								// The parsed type goes through setTxtPageFx rather than a direct
								// field write. The row label is refreshed from the title at the
								// same position.
								AnimSoundSettingView.this.config.setting.fx.setTxtPageFx(Integer.parseInt(values[which]));
								TextView tv =  (TextView) AnimSoundSettingView.this.novelTurnPageView.findViewById(R.id.novel_turn_page_txt);
								tv.setText(titles[which]);
							}
						}
					});
		}else if (view.equals(this.picTurnPageView)){
			int index;
			String[] values = this.context.getResources().getStringArray(R.array.sys_set_fx_type_value2);
			index = findValueIndex(config.setting.fx.picPage.type,  values);			
			this.showChoiceDialog(R.string.sys_set_pic_turn_page_fx_type,R.array.sys_set_fx_type_title2,index,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String[] values = AnimSoundSettingView.this.context.getResources().getStringArray(R.array.sys_set_fx_type_value2);
							String[] titles = AnimSoundSettingView.this.context.getResources().getStringArray(R.array.sys_set_fx_type_title2);
							if (which>-1 && which<values.length){
								// This mirrors the text-effect branch, except for the setter it
								// calls and the label it updates.
								AnimSoundSettingView.this.config.setting.fx.setPicPageFx(Integer.parseInt(values[which]));
								TextView tv =  (TextView) AnimSoundSettingView.this.picTurnPageView.findViewById(R.id.pic_turn_page_txt);
								tv.setText(titles[which]);
							}
						}
					});
		}
		
	}
	
	
	/**
	 * Builds a MessageDialog with a title and a single-choice list. The list callback both stores
	 * the choice and relabels the row; the ok button only closes the dialog. getContext() is cast
	 * to Activity, so a view built with any other context fails here with ClassCastException.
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
	 * Returns the first position whose text equals the decimal form of key, ignoring case, or -1
	 * for a null array or no match. For example, key 300 against {"100","300"} gives 1.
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
