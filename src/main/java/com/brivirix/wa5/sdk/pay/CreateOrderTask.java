/*
 * Creates a payment order off the UI thread, then acts on the server's reply on the UI thread.
 * doInBackground signs the order parameters, sends a GET to the order URL resolved for the current
 * attempt, and returns whatever PayRequestCallback stored in PayManager.result. onPostExecute
 * closes the loading dialog and checks the reply's prefix. It then either opens WeChat or a
 * browser and has PayManager report the query URL, or it reports an error code.
 */
package com.brivirix.wa5.sdk.pay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirix.wa5.sdk.common.ui.LoadingDialogHelper;
import com.brivirix.wa5.sdk.common.device.DeviceInfo;
import com.brivirix.wa5.sdk.common.device.PrefsStore;
import com.brivirix.wa5.sdk.common.device.SignUtil;
import com.brivirix.wa5.sdk.common.device.UrlResolver;
import com.brivirix.wa5.sdk.common.http.HttpClient2;

final class CreateOrderTask extends AsyncTask {
	private final Context context;
	final PayManager manager;

	CreateOrderTask(PayManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	protected final Object doInBackground(Object[] args) {
		// Raw parameter text used only for signing; subject, app_name and return_url are not
		// encoded here.
		String paramTextStr0 = "partner_id=" + this.manager.order.getPartnerId() + "&app_id=" + this.manager.order.getAppId() + "&pay_way=1&wap_types=1&sdk_types=&money=" + this.manager.order.getMoney() + "&out_trade_no=" + this.manager.order.getOutTradeNo() + "&app_name=" + this.manager.order.getAppName() + "&package_name=" + this.manager.order.getPackageName() + "&mobile_genre=Android&qn=" + this.manager.order.getChannelNo() + "&subject=" + this.manager.order.getSubject() + "&return_url=" + this.manager.order.getReturnUrl()
		+ "&to_qrcode=1";
		// Same parameters in the same order as the signed text, but with app_name, subject and
		// return_url URI-encoded, so the signature covers the unencoded form.
		String paramTextUrl = "partner_id=" + this.manager.order.getPartnerId() + "&app_id=" + this.manager.order.getAppId() + "&pay_way=1&wap_types=1&sdk_types=&money=" + this.manager.order.getMoney() + "&out_trade_no=" + this.manager.order.getOutTradeNo() + "&app_name=" + Uri.encode(String.valueOf(this.manager.order.getAppName())) + "&package_name=" + this.manager.order.getPackageName() + "&mobile_genre=Android&qn=" + this.manager.order.getChannelNo() + "&subject=" + Uri.encode(String.valueOf(this.manager.order.getSubject())) + "&return_url=" + Uri.encode(String.valueOf(this.manager.order.getReturnUrl()))
		+ "&to_qrcode=1";
		String sign = SignUtil.sign(paramTextStr0, this.manager.order.getSignKey());
		// Reads the stored attempt index, which picks among the order URLs and which
		// PayRequestCallback raises after a failure.
		this.manager.attempt = PrefsStore.getInstance().getTag(this.context);
		this.manager.signedRequest = (UrlResolver.getInstance().resolveUrl(this.context, "reqeust", this.manager.attempt) + paramTextUrl + "&sign=" + sign);
        // 支付时请求的地址
		HttpClient2.getWithHeaders(this.manager.signedRequest,
				DeviceInfo.getHeaders(this.context), new PayRequestCallback(this.manager, this.context));
		// HttpClient2 calls PayRequestCallback before getWithHeaders returns, so result already
		// holds this request's body, its Location value, or "1007" on failure.
		return this.manager.result;
	}

	protected final void onPostExecute(Object data) {
		String contentSuccess = (String) data;
		super.onPostExecute(contentSuccess);
		LoadingDialogHelper.getInstance().dismiss();
		if (TextUtils.isEmpty(contentSuccess)) {
			this.manager.notifyError("1010");
			return;
		}

		// http or wap
		if (!(contentSuccess.startsWith("https://") | contentSuccess
				.startsWith("http://"))) {	// 开头不是以http或https开头
			
			if (contentSuccess.startsWith("weixin://")) { // weixin start
				
				if (contentSuccess
						.startsWith("weixin://dl/business/?")) { 	// 微信客服跳转
					try {
						Intent intent = new Intent();

						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(contentSuccess));
						intent.putExtra("package", "com.tencent.mm");
						intent.putExtra("scheme", "weixin");
						intent.setClassName("com.tencent.mm",
								"com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity");
						// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the context
						// may not be an Activity.
						intent.addFlags(268435456);
						this.context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						this.manager.notifyError("1011");
					}
					// This runs even when the launch failed, so the callback can get error 1011
					// and then the query URL. This branch passes "OK" and manager.context, where
					// the other branches pass "YES" and this.context.
					this.manager.queryOrder(this.manager.context, "OK");
				} else { // wap
					// Both sub-branches open the URI with a plain VIEW intent and then report the
					// query URL.
					if (contentSuccess.startsWith("weixin://wap/pay?")) {					// 微信跳转
						try {	// 微信
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.setData(Uri.parse(contentSuccess));
							this.context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							this.manager.notifyError("1011");
						}
						this.manager.queryOrder(this.context, "YES");
					} else {
						try {	// 微信
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.setData(Uri.parse(contentSuccess));
							this.context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							this.manager.notifyError("1011");
						}
						this.manager.queryOrder(this.context, "YES");
					}
				}
			} else {	// weixin end 如果是其他开头

				// Only the exact replies 1002 through 1010 pass through as codes, and any other
				// text becomes 1010; for example, "1005" reports 1005 while "abc" reports 1010. A
				// network failure arrives here as "1007", set by PayRequestCallback.
				String errorCode = "1010";
				if ("1002".equals(contentSuccess)) {
					errorCode = "1002";
				} else if ("1003".equals(contentSuccess)) {
					errorCode = "1003";
				} else if ("1004".equals(contentSuccess)) {
					errorCode = "1004";
				} else if ("1005".equals(contentSuccess)) {
					errorCode = "1005";
				} else if ("1006".equals(contentSuccess)) {
					errorCode = "1006";
				} else if ("1007".equals(contentSuccess)) {
					errorCode = "1007";
				} else if ("1008".equals(contentSuccess)) {
					errorCode = "1008";
				} else if ("1009".equals(contentSuccess)) {
					errorCode = "1009";
				} else {
					if ("1010"
							.equals(contentSuccess)) {
						errorCode = "1010";
					}
				}
				this.manager.notifyError(errorCode);
			}
		} else {
			if (contentSuccess.contains("heepay.jsp?")) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(contentSuccess));
					this.context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					this.manager.notifyError("1011");
				}
				// new Handler() binds to the UI thread's looper because onPostExecute runs there.
				// After 3000 ms, WeixinInstallCheck reports 1011 if WeChat is not installed.
				new Handler()
						.postDelayed(new WeixinInstallCheck(this.manager), 3000L);
				this.manager.queryOrder(this.context, "YES");
			} else { 	// http
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(contentSuccess));
					this.context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					this.manager.notifyError("1011");
				}
				this.manager.queryOrder(this.context, "YES");
			}
		}
	}
}
