package com.free.hot.os.android.ui.activity;

import android.os.Bundle;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.page.MoreOptionPage;

/**
 * The app's settings screen, opened from the reader's menu (request 107): the settings page of
 * MoreOptionPage on the shared settings, which are saved as they change and once more on leaving,
 * so the reader finds them when it gets the result.
 */
public class AppSettingActivity extends BaseActivity {

	protected MoreOptionPage pageView;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		pageView = new MoreOptionPage(this);
		setContentView(pageView);
	}

	@Override
	protected int getTitleResId(Bundle savedInstanceState) {
		return R.string.more_option_page_title;
	}

	@Override
	public void finish() {
		KJApplicationInfo.saveSetting();
		setResult(RESULT_OK);
		super.finish();
	}
}
