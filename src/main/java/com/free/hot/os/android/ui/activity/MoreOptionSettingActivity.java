/*
 * Hosts a MoreOptionPage and saves the global setting on entry when a book is open. On the 0x6b
 * result it points the open book's viewer at the global setting and reapplies orientation and
 * timer mode. The title switches to the restore text when the page is in restoreMode.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.MoreOptionPage;

/**
 * 更多选项设置...
 */
public class MoreOptionSettingActivity extends BaseActivity   {
	private MoreOptionPage pageView;
	@Override
	protected void initContent(android.os.Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		pageView = new MoreOptionPage(this);
		setContentView(pageView);
		setTitle(R.string.more_option_page_title);
		// The global setting is saved only when a book is open in the reader.
		if(KJApplicationInfo.doc !=null){
			KJApplicationInfo.saveSetting();
			
		}
	}

	/**
	 * 启动的设置页面返回后，这里采用的是onActivityResult回调函数处理。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes get only the base handling.
		switch (requestCode) {
			case 0x6b:
				// Both must be non-null. The viewer is then given the same setting object by
				// reference, so later edits to KJApplicationInfo.setting reach the open book
				// directly.
				if(KJApplicationInfo.doc!=null&&KJApplicationInfo.setting!=null){
					//设置书籍的设置数据对象为当前的全局设置数据
					KJApplicationInfo.doc.getViewer().setting = KJApplicationInfo.setting;
					//应用屏幕方向(阅读模式).....
				    NetworkChecker.applyReadMode(this,KJApplicationInfo.setting.common.orientation);
				    //定时工具的设置... 
					NetworkChecker.applyTimerMode(this, KJApplicationInfo.setting.common.keepScreenOn);
				}
				break;
		}
	}

	@Override
	protected int getTitleResId(Bundle savedInstanceState) {
		// restoreMode true gives the restore title; otherwise the base class picks it.
		return pageView.restoreMode ? R.string.sys_set_common_setting_restore
				: super.getTitleResId(savedInstanceState);
	}
}
