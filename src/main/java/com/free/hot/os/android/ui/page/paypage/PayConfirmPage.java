/*
 * Shows a payment order (channel name, formatted amount, order number) as HTML and, for the three
 * prepaid card channels, collects a card number and password. setOrderInfo must run before a
 * confirm click, because it sets the channel and order fields that onClick and submitRecharge
 * read. A card payment runs in three steps. First, rechargeHelper submits the card with a
 * RechargeTask. On a "200" result, the pay channel is submitted. Then, whether that call succeeds
 * or fails, the trade status is checked five seconds later, and the page switches to its success
 * or failure state.
 */
package com.free.hot.os.android.ui.page.paypage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ProgressDialogHelper;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.recharge.request.PayResultHandler;
import com.free.hot.os.android.net.recharge.task.RechargeTask;
import com.free.hot.os.android.ui.activity.PayOSActivity;
import com.free.hot.os.android.ui.page.PageManager;
import com.free.hot.os.android.ui.page.XBasePage;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.StringUtils;

public class PayConfirmPage extends XBasePage implements
		View.OnClickListener {
	/**
	 * This array is indexed directly by channelIndex in setOrderInfo, so the channel must be 0 to
	 * 5 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private final String payChannelNames[] = {"支付宝",
											  "财付通",
											  "易宝",
											  "中国移动",
											  "中国联通",
											  "中国电信",};
	private int channelIndex = 0;
	private String orderId = "";
	private long amount = 0;
	private String accountNo = "";
	private String accountExtra = "";

	/**
	 * Handler() binds to the Looper of the thread that builds the page. Delayed status checks and
	 * result view changes run on that thread.
	 */
	private Handler mainHandler = new Handler();

	private TextView orderInfoView;
	private TextView confirmView;
	private TextView successView;
	private View cardRechargeView;
	private EditText cardNumInput;
	private EditText cardPasswordInput;
	private ScrollView scrollView;

	private PayResultHandler rechargeHelper;

	private Context context;

	public PayConfirmPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PayConfirmPage(Context context, XBasePage basePage) {
		super(context, basePage);
		this.context = context;
		initViews();
	}

	@Override
	public String getPageTitle() {
		return context.getResources().getString(R.string.pay_confirmed);
	}

	/**
	 * The card section starts hidden until setOrderInfo picks a card channel. Both constructors
	 * call this, so every view field is set before any other method runs.
	 */
	public void initViews() {
		View contentView = LayoutInflater.from(context)
				.inflate(R.layout.page_pay_confirm, null);
		orderInfoView = (TextView) contentView.findViewById(R.id.order_info);
		confirmView = (TextView) contentView.findViewById(R.id.confirm);
		successView = (TextView) contentView.findViewById(R.id.success);
		confirmView.setOnClickListener(this);
		cardRechargeView = contentView.findViewById(R.id.card_recharge);
		cardRechargeView.setVisibility(View.GONE);
		cardNumInput = (EditText) cardRechargeView.findViewById(R.id.card_num);
		cardPasswordInput = (EditText) cardRechargeView
				.findViewById(R.id.card_pswd);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(contentView);
		scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
		if (scrollView != null) {
			// The scroll is posted so it runs after layout, when the content height is known and
			// the scroll can reach the bottom.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
		rechargeHelper = new PayResultHandler();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setOrderInfo(int channelIndex, String orderId, long amount,
			String accountNo, String accountExtra) {

		this.channelIndex = channelIndex;
		this.orderId = orderId;
		this.amount = amount;
		this.accountNo = accountNo;
		this.accountExtra = accountExtra;

		// Html.fromHtml renders the font colors and line breaks. For example, channel 4 shows
		// payChannelNames[4] and the amount through StringUtils.formatPrice.
		String payInfo = "支付渠道：<font color=#333333 >"
				+ payChannelNames[channelIndex] + "</font><br/><br/>" + "交易金额："
				+ "<font color=#fc6218 >" + StringUtils.formatPrice(amount)
				+ "元</font><br/><br/>" + "订单编号："
				+ "<font color=#333333 >" + orderId + "</font><br/>";
		orderInfoView.setText(Html.fromHtml(payInfo));
		// Prepaid phone card channels need card number and password input
		if ((channelIndex >= 3) && (channelIndex <= 5)) {
			cardRechargeView.setVisibility(View.VISIBLE);
		} else {
			cardRechargeView.setVisibility(View.GONE);
		}
		// Tips are refreshed on every call, so switching channels also swaps the card hints.
		updateTips();
	}

	private void updateTips() {
		// This lookup works only after initViews has added contentView to this page.
		TextView tips = (TextView) findViewById(R.id.tips);
		String text = "";
		switch (this.channelIndex) {
			case 3:
				cardNumInput.setHint("移动全国卡卡号17位");
				cardPasswordInput.setHint("移动全国卡卡密18位");
				text = "1.全国神州行卡（卡号17位，卡密18位）<br/>"
					  + "2.江苏地方卡（卡号16位，卡密17位）<br/>"
					  + "3.浙江地方卡（卡号10位，卡密8位）<br/>"
					  + "4.辽宁地方卡（卡号16位，卡密21位）<br/>"
					  + "5.福建地方卡（卡号16位，卡密17位）<br/>"
					  + "6.充值卡在线充若遇到充值问题，请立即联系神州付客服。"
					  + "客服电话:400-000-0000  客服QQ:000000000";
				break;
			case 4:
				cardNumInput.setHint("联通全国卡卡号15位");
				cardPasswordInput.setHint("联通全国卡卡密19位");
				text = "1.联通全国卡(卡号15位，卡密19位）<br/>"
					  + "2.充值卡在线充若遇到充值问题，请立即联系神州付客服<br/>"
					  + "3.客服电话:400-000-0000  客服QQ:000000000";
				break;
			case 5:
				cardNumInput.setHint("电信全国卡卡号19位");
				cardPasswordInput.setHint("电信全国卡卡密18位");
				text = "1.电信全国卡（卡号19位，卡密18位）<br/>"
					  + "2.充值卡在线充若遇到充值问题，请立即联系神州付客服<br/>"
					  + "3.客服电话:400-000-0000  客服QQ:000000000";
				break;
			// Non-card channels only get the general tip text. The card hints keep whatever they
			// held before, but their section is hidden.
			default:
				text = "\u3000  确认提交后，请根据提示进行充值操作，注意充值结果提示，"
					  + "并到用户中心刷新账户余额。"
					  + "如果提示付款已成功但账户余额未显示到账，"
					  + "请等待1-5分钟后重新刷新账户余额查看。"
					  + "如果确认出现已扣款但未充值成功的情况，请及时联系我们。"
					  + "<br/>";
				break;
		}
		tips.setText(Html.fromHtml(text));
	}

	/**
	 * This assumes the current activity is a PayOSActivity; any other activity makes the cast
	 * throw ClassCastException.
	 */
	public void showRechargeSuccess() {
		((PayOSActivity) PageManager.getInstance().getCurrentActivity()).updateTitle(R.string.pay_center);

		confirmView.setVisibility(View.GONE);
		successView.setVisibility(View.VISIBLE);
		successView.setText("充值成功！");
		cardRechargeView.setVisibility(View.GONE);
		// Clearing parentPage keeps back navigation from returning to the confirm step after
		// success.
		this.parentPage = null;
	}

	public void showRechargeFailure() {
		confirmView.setVisibility(View.GONE);
		successView.setVisibility(View.VISIBLE);
		successView.setText("充值失败！");
		cardRechargeView.setVisibility(View.GONE);
	}

	public void release() {

	}

	@Override
	public void onClick(View v) {
		// Only the three card channels submit from here; channels 0 to 2 fall through without
		// action.
		if (v.getId() == R.id.confirm) {
			switch (this.channelIndex) {
				case 0: // 支付宝
					break;
				case 1: // 财付通
					break;
				case 2: // 易宝
					break;
				case 3: // 中国移动
				case 4: // 中国联通
				case 5: // 中国电信
					submitRecharge(this.channelIndex);
					break;
				default:
					break;
			}
		}
	}

	private void submitRecharge(int channelIndex) {
		// This maps card channels 3 to 5 onto 0 to 2. For example, channel 4 gives index 1.
		final int index = channelIndex - 3;
		if (index >= 0) {
			String cardNum = cardNumInput.getText().toString();
			String cardPassword = cardPasswordInput.getText().toString();
			// Empty fields stop the submission with a toast before any dialog or request is made.
			if (StringUtils.isEmpty(cardNum)) {
				ToastUtil2.show(context, "充值卡号不能为空");
				return;
			} else if (StringUtils.isEmpty(cardPassword)) {
				ToastUtil2.show(context, "充值卡号密码不能为空");
				return;
			}

			final String waitText = context.getResources().getString(R.string.please_wait);
			final ProgressDialogHelper loading = new ProgressDialogHelper(
					context, true);
			loading.setMessage(waitText);

			final ResultCallback resultCallback = new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					// Only the exact status "successed" counts as success. Null or any other value
					// shows the failure state.
					final String status = (String) result;
					loading.dismiss();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if ((status != null) && status.equals("successed")) {
								showRechargeSuccess();
							} else {
								showRechargeFailure();
							}
						}
					});
				}

				@Override
				public void onFailed(NBSError error) {
					showErr(context, error);
					loading.dismiss();
				}
			};

			// Query the order result after a delay, whatever the confirmation returned
			final ResultCallback queryCallback = new ResultCallback() {
				@Override
				public void onFinished(Object result) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// orderId is read when the delayed check runs, five seconds (5 * 1000
							// ms) after the channel submission returns.
							KJApplicationInfo.nbsApi.checkTradeStatus(
									context, orderId, resultCallback, null);
						}
					}, 5 * 1000);
				}

				@Override
				public void onFailed(NBSError error) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							KJApplicationInfo.nbsApi.checkTradeStatus(
									context, orderId, resultCallback, null);
						}
					}, 5 * 1000);
				}
			};

			RechargeTask task = new RechargeTask(context) {
				@Override
				public void onFinished(Object result) {
					// Any result other than "200" ends the flow with the failure state and no
					// status query.
					if (result.equals("200")) {
						// The channel id sent here is the card index plus 5. For example, channel
						// 4 gives index 1, so "6" is sent.
						String mtId = Integer.toString(index + 5);
						KJApplicationInfo.nbsApi.submitPayChannel(context,
								false, mtId, orderId, null, null, queryCallback,
								null);
					} else {
						showRechargeFailure();
						loading.dismiss();
					}
				}

				@Override
				public void onFailed(NBSError error) {
					loading.dismiss();
					showRechargeFailure();
				}
			};

			// The card is submitted with the 0 to 2 index as text, so channel 3 sends "0".
			rechargeHelper.submit(context, amount,
					orderId, Integer.toString(index), cardNum, cardPassword,
					task, null);
		}
	}
}
