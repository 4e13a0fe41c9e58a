/*
 * Binds four toggles in the page_assistant_seting layout to boolean settings in the shared
 * ViewerController. Each toggle is synced from config at construction, and onCheckedChanged writes
 * every flip straight back. showBookshelfToggle is inverted: it is checked when
 * common.showLastRead is false.
 */
package com.free.hot.os.android.ui.page.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.base.R;
import com.free.hot.cache.ViewerController;

public class AssistantSettingView extends ScrollView implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Shared settings holder, read in initView and written in onCheckedChanged. It must be
	 * non-null before the constructor calls initView.
	 */
	private ViewerController config = null;
	private ToggleButton showBookshelfToggle;
	private ToggleButton autoOpenNextToggle;
	private ToggleButton keepPrelineToggle;
	private ToggleButton searchTypeToggle;

	public AssistantSettingView(Context context, ViewerController config) {
		super(context);
		this.config = config;
        this.initView(context);
	}
	
	protected void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_assistant_seting, this, true);
		
		//书架显示
		this.showBookshelfToggle = (ToggleButton)this.findViewById(R.id.show_bookshelf);
		// Inverted mapping: checked means showLastRead is false. onCheckedChanged applies the same
		// negation, so reading and writing agree.
		this.showBookshelfToggle.setChecked(!this.config.setting.common.showLastRead);
		// Each listener is attached after its setChecked, so the initial sync never runs
		// onCheckedChanged.
		this.showBookshelfToggle.setOnCheckedChangeListener(this);
		//保留首行缩进格式
		this.keepPrelineToggle = (ToggleButton)this.findViewById(R.id.keep_preline);
		this.keepPrelineToggle.setChecked(this.config.setting.txt.keepLastLine);
		this.keepPrelineToggle.setOnCheckedChangeListener(this);
		//自动打开下一文件
		this.autoOpenNextToggle = (ToggleButton)this.findViewById(R.id.auto_open_next_file);
		this.autoOpenNextToggle.setChecked(this.config.setting.txt.autoNextFile);
		this.autoOpenNextToggle.setOnCheckedChangeListener(this);
		//查询方式
		this.searchTypeToggle = (ToggleButton)this.findViewById(R.id.search_type);
		this.searchTypeToggle.setChecked(this.config.setting.txt.searchFromBegin);
		this.searchTypeToggle.setOnCheckedChangeListener(this);
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The handler tells the toggles apart by identity; a button not held in these fields is
		// ignored.
		if(buttonView.equals(this.showBookshelfToggle)){
        	this.config.setting.common.showLastRead = !isChecked;
        }else if(buttonView.equals(this.keepPrelineToggle)){
        	this.config.setting.txt.keepLastLine = isChecked;
        }else if(buttonView.equals(this.autoOpenNextToggle)){
        	this.config.setting.txt.autoNextFile = isChecked;
        }else if(buttonView.equals(this.searchTypeToggle)){
        	this.config.setting.txt.searchFromBegin = isChecked;
        }		
	}

}
