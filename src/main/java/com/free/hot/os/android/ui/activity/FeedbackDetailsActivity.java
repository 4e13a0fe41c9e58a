/*
 * Loads the current user's past feedback from the server with the stored login token and shows it
 * in a list. The callback switches between the list and an empty-data layout. A null result only
 * shows an error toast. A non-empty list shows the list, and an empty list or a failure shows the
 * empty layout. The adapter is created on the first non-empty result and only notified on later
 * ones.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.FeedbackBean;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.uicontrols.fragment.FeedbackAdapter;
import com.free.hot.os.android.util.CommonUtil;

import java.util.List;

/**
 * 功能：意见反馈列表界面<BR>
 */
public class FeedbackDetailsActivity extends BaseActivity {
	private ListView	listView;
	private FeedbackAdapter feedbackAdapter;
	private LinearLayout emptyLayout;
	private List<FeedbackBean> feedbackList;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setTitle(R.string.feedback_query_page_title);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.activity_feedback_query_page, null));
		
		bindViews();
		
		// When no login is stored, no request is made and the layout stays as inflated. Any
		// exception while loading the login is swallowed the same way.
		try {
			NBSLoginInfo loginInfo = BookDataManager.getInstance().loadLogin();
			if (CommonUtil.isNotNull(loginInfo)) {
				loadFeedback(loginInfo.token);
			}
		} catch (Exception e) {
		}
	}

	/** 关联所有界面元素 */
	private void bindViews() {
		listView = (ListView) findViewById(R.id.lv_feedback);
		emptyLayout =(LinearLayout)findViewById(R.id.llyt_no_data);
	}
	
	/**
	 *描述：加载意见反馈列表
	 * @param token token
	 */
	private void loadFeedback(String token) {
		// An empty token sends no request.
		if (!CommonUtil.isEmpty(token)) {
			final LoadingDialog loadingDialog = new LoadingDialog(FeedbackDetailsActivity.this,true);
			ResultCallback vipCallback = new ResultCallback() {

				@Override
				public void onFinished(Object result) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					
					// A null result shows only the error toast and leaves visibility unchanged.
					if (result == null) {
						ToastUtil2.show(FeedbackDetailsActivity.this, R.string.js_all_error);
					} else {
						feedbackList = (List<FeedbackBean>)result;
						if(CommonUtil.isNotEmpty(feedbackList)) {
							emptyLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// The adapter is built only once. It is given the list from that first
							// load, and later results only trigger notifyDataSetChanged.
							if(feedbackAdapter == null) {
								feedbackAdapter = new FeedbackAdapter(FeedbackDetailsActivity.this, feedbackList);
								listView.setAdapter(feedbackAdapter);
								// Selecting position size scrolls the list toward its newest end.
								listView.setSelection(feedbackList.size());
							} else {
								feedbackAdapter.notifyDataSetChanged();
							}
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFailed(NBSError error) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					
					ToastUtil2.show(FeedbackDetailsActivity.this, R.string.js_all_error);
					// A failed request shows the empty layout just as an empty result does.
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			};
			KJApplicationInfo.nbsApi.fetchUserSuggest(FeedbackDetailsActivity.this, token,
					vipCallback, loadingDialog);
		}
	}
}
