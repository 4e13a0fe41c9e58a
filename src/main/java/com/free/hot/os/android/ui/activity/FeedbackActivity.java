/*
 * Collects feedback text plus a QQ number or mobile number, checks them, and submits them through
 * nbsApi with the stored login token. The submit control is a TextView built in code and placed in
 * the title bar. bindViews attaches its listener, so initContent must create it first. On success
 * the inputs are cleared. An underlined link opens FeedbackDetailsActivity to show earlier
 * feedback.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.CommonUtil;
import com.free.hot.os.android.util.StringUtils;

/**
 * 功能：意见反馈界面<BR>
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText	contentEdit, qqEdit, mobileEdit;
	private TextView	submitButton;
	private TextView	pageLink;
	/**
	 * These hold the trimmed values from the last submit tap, read before validation.
	 */
	private String		content, qq, mobile;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setTitle(R.string.feedback_title);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.activity_feedback, null));

		// Built in code rather than from the layout, so it must exist before bindViews attaches
		// its click listener.
		submitButton = new TextView(this);
		submitButton.setTextColor(0xFF5F5F5F);
		submitButton.setTextSize(15);
		submitButton.setText(CommonUtil.getString(R.string.feedback_submit));
		submitButton.setBackgroundResource(R.drawable.rightpanel_text_selector);
		// Converts 10 dp to pixels for right padding. At density 2.0 this is 20 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics());
		submitButton.setPadding(0, 0, padding, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		addTitleRightView(submitButton, params);

		bindViews();
	}

	/** 关联所有界面元素 */
	private void bindViews() {
		contentEdit = (EditText) findViewById(R.id.edt_feeback);
		qqEdit = (EditText) findViewById(R.id.edt_qq);
		mobileEdit = (EditText) findViewById(R.id.edt_mobile);

		pageLink = (TextView) findViewById(R.id.tv_fb_page);
		pageLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		pageLink.setOnClickListener(this);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取所有文本框内容
				content = contentEdit.getText().toString().trim();
				qq = qqEdit.getText().toString().trim();
				mobile = mobileEdit.getText().toString().trim();

				if (StringUtils.isEmpty(content)) {
					ToastUtil2.show(FeedbackActivity.this, R.string.feedback_content_not_null);
				} else if (StringUtils.isEmpty(qq) && StringUtils.isEmpty(mobile)) {
					ToastUtil2.show(FeedbackActivity.this, R.string.feedback_qq_or_mobile_not_null);
				} else if (!StringUtils.isEmpty(mobile) && !AndroidUtils.isPhoneNumber(mobile)) {
					ToastUtil2.show(FeedbackActivity.this, R.string.feedback_mobile_illegal);
				} else if (!StringUtils.isEmpty(qq) && !AndroidUtils.isAllDigits(qq)) {
					ToastUtil2.show(FeedbackActivity.this, R.string.feedback_qq_illegal);
				} else {
					// Either an account login or a device login allows the submit.
					if (!KJApplicationInfo.nbsApi.isAccountLogin() && !KJApplicationInfo.nbsApi.isDeviceLogin()) {
						ToastUtil2.show(FeedbackActivity.this, R.string.feedback_not_login);
						return;
					} else {
						submitFeedback(content, qq, mobile);
					}
				}
			}
		});
	}

	/**
	 * 描述：提交意见反馈<BR>
	 * 
	 * @param content 反馈内容<BR>
	 * @param qq qq号
	 * @param mobile 手机号
	 * 
	 */
	private void submitFeedback(String content, String qq, String mobile) {
		// The stored login supplies the token sent with the feedback.
		NBSLoginInfo loginInfo = BookDataManager.getInstance().loadLogin();
		LoadingDialog loadingDialog = new LoadingDialog(FeedbackActivity.this, true);
		ResultCallback suggestCallback = new ResultCallback() {

			@Override
			public void onFinished(Object responseObj) {
				// The dialog is dismissed in both callbacks, so it closes whether the request
				// succeeds or fails.
				if (loadingDialog != null)
					loadingDialog.dismiss();

				ToastUtil2.show(FeedbackActivity.this, R.string.feedback_request_success);
				// Inputs are cleared only on success. On failure the text stays so the user can
				// resend.
				clearInputs(); 
			}

			@Override
			public void onFailed(NBSError error) {
				if (loadingDialog != null)
					loadingDialog.dismiss();

				ToastUtil2.show(FeedbackActivity.this, R.string.js_all_error);
			}
		};
		KJApplicationInfo.nbsApi.submitUserSuggest(FeedbackActivity.this, content, qq, mobile, loginInfo.token,
				suggestCallback, loadingDialog);
	}

	private void clearInputs() {
		contentEdit.setText("");
		qqEdit.setText("");
		mobileEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		// Only the feedback-list link is handled here. The submit button has its own listener.
		if (v.getId() == R.id.tv_fb_page) {
			Intent intent = new Intent(FeedbackActivity.this, FeedbackDetailsActivity.class);
			startActivity(intent);
		}
	}
}
