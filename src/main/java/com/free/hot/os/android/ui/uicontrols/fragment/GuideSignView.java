/*
 * Shows a sign-in card inflated from sign_calender_layout and handles its two buttons. One button
 * opens the book store and reports the click. The other calls SignManager.signIn and answers the
 * result with a dialog or a toast. After any sign-in result, the optional hide callback lets the
 * host remove the card.
 */
package com.free.hot.os.android.ui.uicontrols.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.base.R;
import com.free.hot.os.android.model.data.SignInfo;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.sign.SignManager;
import com.free.hot.sign.SignSuccessDialog;

import org.simple.eventbus.EventBus;

public class GuideSignView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout calendarLayout;
	private Button moreGiftButton;
	private Button signButton;

	/**
	 * Called with null after every sign-in result, whether it succeeded or not; when null, no one
	 * is told.
	 */
	private ResultCallback hideCallback;

	public void setHideCallback(ResultCallback hideCallback) {
		this.hideCallback = hideCallback;
	}

	public GuideSignView(Context context) {
		this(context, null);
	}

	public GuideSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.sign_calender_layout, null);
		addView(view);

		calendarLayout = (LinearLayout) view.findViewById(R.id.ll_sign_calender);
		moreGiftButton = (Button) view.findViewById(R.id.btn_sign_more_gift);
		signButton = (Button) view.findViewById(R.id.btn_sign_to_sign);

		moreGiftButton.setOnClickListener(this);
		signButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_sign_more_gift) {
			// 打开书城领取礼朋
			SignManager.getInstance().openBookStore(context);
			ReadingService.onSignMoreGiftClick();
		} else if (id == R.id.btn_sign_to_sign) {
			// 签到
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onFinished(Object object) {
					// Any result that is not a SignInfo, null included, shows the already-signed
					// toast instead.
					if (object instanceof SignInfo) {
						SignInfo info = (SignInfo) object;
						// A count of exactly 7 shows the full success dialog; any other value
						// shows a toast formatted with getMs().
						if (info.getCc() == 7) {
							SignSuccessDialog dialog = new SignSuccessDialog(context);
							dialog.setSignInfo(info);
							dialog.show();
						} else {
							String message = String.format(context.getString(R.string.sign_success_toast),
									info.getMs());
							ToastUtil2.show(context, message);
						}
						// The share event is posted only after a SignInfo result, so only
						// subscribers tagged "showDailyShareDialog" receive it.
						EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "showDailyShareDialog");
					} else {
						ToastUtil2.show(context, R.string.sign_already_signed);
					}
					if (hideCallback != null) {
						hideCallback.onFinished(null);
					}
				}
			};
			SignManager.getInstance().signIn(context, callback);
		}
	}
}
