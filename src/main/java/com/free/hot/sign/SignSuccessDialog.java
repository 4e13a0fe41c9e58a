/*
 * Shows a centred, wrap-sized dialog with the coins the sign-in earned, a close action, and an
 * action that opens the book store through SignManager. The SignInfo must be set before show,
 * because each show fills the views from it.
 */
package com.free.hot.sign;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.data.SignInfo;

public class SignSuccessDialog extends AlertDialog {

	private Context context;
	private View contentView;
	private LayoutInflater inflater;
	private SignInfo signInfo;

	private TextView coinText, tipsText, closeText, taskText;
	private boolean shown = false;

	public SignSuccessDialog(Context context) {
		this(context, R.style.Theme_Dialog_Base);
	}

	public SignSuccessDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setSignInfo(SignInfo signInfo) {
		this.signInfo = signInfo;
	}

	/**
	 * Both buttons dismiss the dialog. The task button first opens the book store with the
	 * dialog's context, which openBookStore casts to Activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_sign_task) {
				SignManager.getInstance().openBookStore(context);
			}

			dismiss();
		}
	};

	private void bindViews() {
		// The layout is inflated only once and then reused, so later calls to show keep the same
		// views.
		if (this.contentView == null) {
			this.contentView = inflater.inflate(R.layout.dlg_sign_success, (ViewGroup) null);
		}

		// 设置dialog的LayoutParams属性
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(windowParams);

		getWindow().setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		setContentView(this.contentView);

		coinText = (TextView) contentView.findViewById(R.id.tv_sign_coin);
		tipsText = (TextView) contentView.findViewById(R.id.tv_sign_tips);
		closeText = (TextView) contentView.findViewById(R.id.tv_sign_close);
		taskText = (TextView) contentView.findViewById(R.id.tv_sign_task);

		closeText.setOnClickListener(clickListener);
		taskText.setOnClickListener(clickListener);

		// Without a SignInfo the coin text keeps its layout default; with an ms of 10 it reads
		// +10.
		if (signInfo != null) {
			coinText.setText("+" + signInfo.getMs());
		}
	}

	@Override
	public void show() {
		if (!shown) {
			shown = true;
		}
		// bindViews runs after super.show() so that its content view and window settings replace
		// the layout AlertDialog installs when it is first created.
		super.show();

		bindViews();
	}

}
