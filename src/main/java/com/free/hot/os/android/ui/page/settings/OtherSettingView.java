/*
 * Builds the display settings page from the page_other_seting layout: three color pickers, a
 * summary toggle and a font size seek bar. Each control starts from the shared ViewerController
 * and writes back to it. Color changes end with fireChangeThemeEvent, while font size and summary
 * changes end with fireChangeWorkAreaSizeEvent, so other parts of the app are told to redraw. The
 * font size bar counts steps offset from DocSetting.ProgressBounds.min/2, and tapping its row
 * calls the bar's showNext.
 */
package com.free.hot.os.android.ui.page.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.R;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.ui.uicontrols.ColorPickerItem;
import com.free.hot.os.android.ui.uicontrols.SeekBar2;

public class OtherSettingView extends ScrollView implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerItem.OnColorSelectedListener {

	private ColorPickerItem backgroundColorPicker;
	private ColorPickerItem characterColorPicker;
	private ColorPickerItem annotationColorPicker;
	private ToggleButton summaryToggle;
	private SeekBar2 fontSizeSeekBar;
	private ViewerController config = null;
	private Context context;

	

	public OtherSettingView(Context context, ViewerController config) {
		super(context);
		this.config = config;
		this.context = context;
		this.initView(context);
	}

	protected void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_other_seting, this, true);

		//配置文字的背景景色
		this.backgroundColorPicker = (ColorPickerItem) this.findViewById(R.id.select_backgroud_color);
		this.backgroundColorPicker.setTite(this.context.getResources().getString(R.string.txt_set_theme_sel_bkc));
		this.backgroundColorPicker.setColor(config.setting.txtTheme.background.color);
		// All three pickers report to onColorSelected, which tells them apart by identity.
		this.backgroundColorPicker.setOnChangedColorListener(this);

		//配置文字的前景色（字体颜色）
		this.characterColorPicker = (ColorPickerItem) this.findViewById(R.id.select_charater_color);
		this.characterColorPicker.setTite(this.context.getResources().getString(R.string.txt_set_theme_sel_tc));
		this.characterColorPicker.setColor(config.setting.txtTheme.font.color);
		this.characterColorPicker.setOnChangedColorListener(this);
		
		//配置注解背景色
		this.annotationColorPicker = (ColorPickerItem) this.findViewById(R.id.select_anno_bkc);
		this.annotationColorPicker.setTite(this.context.getResources().getString(R.string.txt_set_theme_anno_bkc));
		this.annotationColorPicker.setColor(config.setting.txtTheme.selectionColors.annoBkgColor);
		this.annotationColorPicker.setOnChangedColorListener(this);
		
		//配置自动概述		
		this.summaryToggle = (ToggleButton)this.findViewById(R.id.show_summary);
		this.summaryToggle.setChecked(this.config.setting.txt.showSummary);
		this.summaryToggle.setOnCheckedChangeListener(this);
		
		//字体大小
		this.fontSizeSeekBar = (SeekBar2)this.findViewById(R.id.ajdust_font_size);
		// The listener is attached before setProgress, but onProgressChanged acts only when
		// fromUser is true. This programmatic set therefore neither writes the size back nor fires
		// an event.
		this.fontSizeSeekBar.setOnSeekBarChangeListener(this);
		this.fontSizeSeekBar.setKeyProgressIncrement(1);
		this.fontSizeSeekBar.setDispBaseValue(DocSetting.ProgressBounds.min/2);
		// The bar spans half the bound range. For example, with min 20 and max 60 it runs from 0
		// to 20, which maps to sizes 10 to 30.
		this.fontSizeSeekBar.setMax((DocSetting.ProgressBounds.max-DocSetting.ProgressBounds.min)/2);						
		// Progress is the size minus min/2; with min 20, a stored size of 16 gives progress 6.
		this.fontSizeSeekBar.setProgress(this.config.setting.txtTheme.font.size - DocSetting.ProgressBounds.min/2);
		
		TextView tv =  (TextView) this.findViewById(R.id.ajdust_font_size_txt);
		// The label starts from the stored size, because the programmatic setProgress above does
		// not update it.
		tv.setText(""+this.config.setting.txtTheme.font.size);
		this.findViewById(R.id.ajdust_font_size_view).setOnClickListener(this);
	}

	
	/* (non-Javadoc)
	 * @see com.free.hot.os.android.ui.uicontrols.ColorPickerItem.ColorChangeListener#onColorSelected(int, com.free.hot.os.android.ui.uicontrols.ColorPickerItem)
	 */
	@Override
	public void onColorSelected(int color, ColorPickerItem sender) {
		if (sender.equals(this.backgroundColorPicker)){
			this.config.setting.txtTheme.background.color = color;
		}else if (sender.equals(this.characterColorPicker)){
			this.config.setting.txtTheme.font.color = color;
		}else if (sender.equals(this.annotationColorPicker)){
			this.config.setting.txtTheme.selectionColors.annoBkgColor = color;
		}
		
		//触发配置改变事件
		if (this.config!=null){
			// The event fires after every selection, including one from a sender not matched
			// above.
			this.config.fireChangeThemeEvent(null);
		}
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {	
			// This is the inverse of the mapping in initView: with min 20, progress 6 stores size
			// 16.
			this.config.setting.txtTheme.font.size = DocSetting.ProgressBounds.min/2+progress;
			TextView tv =  (TextView) this.findViewById(R.id.ajdust_font_size_txt);
			tv.setText(""+this.config.setting.txtTheme.font.size);
			// A new font size changes the layout, so the work-area event is fired rather than the
			// theme event.
			this.config.fireChangeWorkAreaSizeEvent(null);
		}
	}


	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	public void onClick(View view) {
		int vid = view.getId();
		// Only the font size row is handled here, and it is matched by id rather than by
		// reference.
		if (vid==R.id.ajdust_font_size_view){			
			if (this.fontSizeSeekBar!=null){
				this.fontSizeSeekBar.showNext();
			}
		} 		
	}

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.equals(this.summaryToggle)){
			this.config.setting.txt.showSummary = isChecked;
			// Toggling the summary changes the work area, so it fires the same event as a font
			// size change.
			this.config.fireChangeWorkAreaSizeEvent(null);
		}			
	}

}
