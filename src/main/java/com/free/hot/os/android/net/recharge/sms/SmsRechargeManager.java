/*
 * Drives SMS-based recharges. recharge first reloads the pay configuration and picks a pay mode by
 * matching the server's SMS channels against the locally stored ones. It then branches on that
 * mode and the device's carrier type into one of several order flows. Each flow calls submitTrade
 * with its own mode number and turns the first JSON object of the reply into a ChargeInfo. That
 * result either goes back to the caller's listener, or the listener is parked in RechargeHolder
 * and FastSMSActivity is opened. Later steps send the billing SMS through SmsSender and confirm
 * the trade through checkTradeResult, retrying every two seconds and falling back to a points
 * supplement request. The fetched orders, the resolved payMode and the polling flags live on the
 * instance, so recharges overlapping on one manager share them.
 */
package com.free.hot.os.android.net.recharge.sms;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ApiErrorHandler;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.NBSApiExecuter;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.net.recharge.RechargeConfig;
import com.free.hot.os.android.net.recharge.RechargeHolder;
import com.free.hot.os.android.net.recharge.RechargeParams;
import com.free.hot.os.android.net.recharge.task.RechargeTask;
import com.free.hot.os.android.net.recharge.sms.json.SmsCodeResponse;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsRechargeManager {

	/**
	 * SMS channels from the last pay-config fetch. They are replaced only when the fetch returns a
	 * non-empty list, so an empty reply keeps the previous orders.
	 */
	private ArrayList<RechargeParams> orders = new ArrayList<RechargeParams>();
	private Context context;

	/**
	 * Set by resolvePayMode and read by recharge's switch. 9 is both the starting value and the
	 * fallback when no channel matches.
	 */
	private int payMode = 9;
	public static boolean autoRecharge = false;
	/**
	 * Static, so every sendSmsWithPolling chain shares it. A new first send resets it to 1, and
	 * overlapping polls count each other's attempts.
	 */
	private static int retryCount = 0;

	/**
	 * True while startSmsRecharge's ten-second window is open. pollRechargeResult schedules
	 * another round only while it stays true.
	 */
	private boolean queryWindowOpen = false;
	/**
	 * Makes sendPointsSupplement run at most once per startSmsRecharge, whether the timer or a
	 * poll result reaches it first.
	 */
	private boolean supplementSent = false;

	private Handler handler = new Handler();

	public SmsRechargeManager(Context ctx) {
		context = ctx;
	}

	/**
	 * Fetches the pay configuration, refreshes orders and payMode, then calls the listener with
	 * null. If the fetch yields null the method returns before the listener is called, so
	 * recharge's dispatch never runs.
	 */
	private void loadOrders(final ResultListener listener,
			final LoadingDialog dlg) {
		ResultCallback cb = new ResultCallback() {
			@Override
			public void onFinished(Object obj) {
				if (obj == null)
					return;
				Log.e("SmsRecharge", obj.toString());
				// The result is expected to be a RechargeConfig; any other type throws
				// ClassCastException here.
				RechargeConfig cfg = (RechargeConfig) obj;
				ArrayList<RechargeParams> ordersTmp = cfg.smsChannels;
				if (!ListUtil.isEmpty(ordersTmp)) {
					orders.clear();
					orders.addAll(ordersTmp);
				}
				// Must come after orders is updated, because resolvePayMode reads that list.
				payMode = resolvePayMode();
				if (listener != null) {
					listener.onFinished(null);
				}
			}
		};

		KJApplicationInfo.nbsApi.fetchPayConfig(context, cb, dlg);
	}

	/**
	 * Takes the fetched orders in order; for each it looks for the first stored channel with the
	 * same quantity, and the first accepted match wins. Example: orders [18, 16], stored [16, 18],
	 * tid channel disabled: 18 finds 18 but is rejected, so match stays false. Then 16 finds 16
	 * and 16 is returned. Either list empty gives 9.
	 */
	private int resolvePayMode() {
		int flag = 9;
		ArrayList<RechargeParams> list = AppSettings.getInstance().getRechargeChannels();
		if (ListUtil.isEmpty(orders) || ListUtil.isEmpty(list)) {
			return flag;
		}
		boolean match = false;
		for (RechargeParams p : orders) {
			for (RechargeParams p2 : list) {
				if (p2.quantity == p.quantity) {
					// channel 18 is only taken when it is enabled in the settings
					if (p2.quantity == 18) {
						if (AppSettings.tidChannelEnabled) {
							match = true;
							flag = p2.quantity;
						}
					} else {
						match = true;
						flag = p2.quantity;
					}
					// Leaves the inner loop at the first equal quantity even when the 18 case was
					// rejected, so later stored entries with that quantity are never examined.
					break;
				}
			}
			if (match) {
				break;
			}
		}
		return flag;
	}

	/**
	 * Reloads the config before every recharge so the switch sees a current payMode; the carrier
	 * type is read only after the fetch returns. The listener gets 500 for mode 9 with an
	 * unrecognised carrier, and 1001 for mode 19 with a carrier other than 9, 10 or 11. Other
	 * combinations return without a callback.
	 */
	public void recharge(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				int cmcatype = SMSChargingActivity.getCarrierType(context);
				System.out.println("comauto=====" + cmcatype + "---" + payMode);
				switch (payMode) {
				case 9:
					if (cmcatype == 9) {
						rechargeCmcc(id, amount, listener, dlg);
					} else if (cmcatype == 10) {
						rechargeUnicom(id, amount, listener, dlg);
					} else if (cmcatype == 11) {
						rechargeWithOrder(id, amount, listener, dlg);
					} else {
						if (listener != null) {
							listener.onFinished(500);
						}
					}
					break;
				case 15:
					if (cmcatype == 9) {
						rechargeCmcc(id, amount, listener, dlg);
					} else {
						willPayRecharge(id, amount, listener, dlg);
					}
					break;
				case 16:
					rechargeGQPay(id, amount, listener, dlg);
					break;
				case 17:
					rechargeYef(id, amount, listener, dlg);
					break;
				case 18:
					rechargeWithTid(id, amount, listener, dlg);
					break;
				case 19:
					if (cmcatype == 9) {
						rechargeYef(id, amount, listener, dlg);
					} else if (cmcatype != 10 && cmcatype != 11) {
						if (listener != null) {
							listener.onFinished(1001);
						}
					}
					break;
				default:
					break;
				}
			}
		};
		// dlg also goes to the config fetch, so one dialog spans the fetch and the chosen flow.
		loadOrders(cb, dlg);
	}

	/**
	 * Requests a mode-15 trade. On success it dismisses the dialog, clears RechargeHolder, stores
	 * the listener there and opens FastSMSActivity with code 100 and the id cast to int.
	 */
	private void willPayRecharge(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		requestWiiPayTid(id, amount, new ResultCallback() {
			@Override
			public void onFinished(Object obj) {
				Log.e("SmsRecharge", "willpayRecharge" + obj.toString());
				ChargeInfo result = (ChargeInfo) obj;
				if (dlg != null) {
					dlg.dismiss();
				}
				RechargeHolder.clear();
				RechargeHolder.setOrderAndChannel(null, listener);
				FastSMSActivity.start(context, 100, result,
						(int) id, amount);
			}
		}, dlg);
	}

	/**
	 * Reads the reply as a JSONArray whose first object must hold tid. wiipayid, when present,
	 * sets payType, and only a positive payType makes pmcd split on '|'. Example: pmcd "A|B" gives
	 * consumeCode A and smsNumber B. A missing tid, a pmcd with no '|' or a non-array reply ends
	 * in the catch, which toasts and dismisses the dialog but never calls cb.
	 */
	private void requestWiiPayTid(final long id, final int amount,
			final ResultListener cb, final LoadingDialog dlg) {
		ResultCallback r = new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				try {
					Log.e("SmsRecharge", "onWiiPayKingReaderTid" + obj.toString());
					ChargeInfo result = new ChargeInfo();
					JSONArray arr = (JSONArray) obj;
					JSONObject json = arr.getJSONObject(0);
					result.tid = json.getString("tid");
					if (json.has("wiipayid")) {
						result.payType = json.getInt("wiipayid");
					}
					if (json.has("pmcd") && result.payType > 0) {
						String[] s = json.getString("pmcd").split("\\|");
						result.consumeCode = s[0];
						result.smsNumber = s[1];
					}
					if (cb != null) {
						cb.onFinished(result);
					}
				} catch (Exception e) {
					ToastUtil2.show(context, "生成订单异常");
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				showErr(context, e);
			}

		};

		String cid = Long.toString(id);
		String rid = Integer.toString(amount);

		// The dialog argument is null, so dismissing dlg is left to the callbacks above.
		KJApplicationInfo.nbsApi.submitTrade(context,
				15, cid, rid, r, null);
	}

	/**
	 * Sends no SMS itself: it asks checkTradeResult about the comma-joined numbers and reposts
	 * itself every 2 s while the status is 0 or -1. With firstSend the counter starts at 1 and
	 * each repost adds one, so calls 1 to 4 reschedule and a fifth pending answer reports 200.
	 * Status 200 or 404 resets the counter; other statuses do nothing.
	 */
	public static void sendSmsWithPolling(final Context context,
			final Handler hander, final String[] numbers, boolean firstSend,
			final ResultListener listener, final ApiErrorHandler errorHandler) {
		if (firstSend) {
			retryCount = 1;
		} else {
			retryCount++;
		}
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				// The status must arrive as an Integer; null or another type throws here.
				int status = (Integer) obj;
				if (status == 200) {
					if (listener != null) {
						listener.onFinished(200);
					}
					retryCount = 0;
					Log.e("SmsRecharge", "查询订单结果：充值成功");
				} else if (status == 0 || status == -1) {
					Log.e("SmsRecharge", "查询订单结果：2秒后重新查询");
					if (retryCount < 5) {
						hander.postDelayed(new Runnable() {
							@Override
							public void run() {
								sendSmsWithPolling(context, hander, numbers,
										false, listener, errorHandler);
							}
						}, 2000);
					} else {
						// after five tries the recharge is reported as done
						retryCount = 0;
						if (listener != null) {
							listener.onFinished(200);
						}
					}
				} else if (status == 404) {
					retryCount = 0;
					if (listener != null) {
						listener.onFailed(null);
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (listener != null) {
					listener.onFailed(null);
				}
			}

		};

		// Joins with commas and no trailing separator: {"a","b","c"} becomes "a,b,c", and an empty
		// array gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numbers.length; i++) {
			sb.append(numbers[i]);
			if (i < numbers.length - 1) {
				sb.append(",");
			}
		}
		KJApplicationInfo.nbsApi.checkTradeResult(context, sb.toString(), cb, null);
	}

	/**
	 * Same join as above, but a single checkTradeResult call whose outcome goes straight to the
	 * caller's listener and error handler. pollRechargeResult builds its loop on this.
	 */
	public static void sendSms(final Context context, final String[] numbers,
			final ResultListener listener, final ApiErrorHandler errorHandler) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numbers.length; i++) {
			sb.append(numbers[i]);
			if (i < numbers.length - 1) {
				sb.append(",");
			}
		}
		KJApplicationInfo.nbsApi.checkTradeResult(context, sb.toString(), listener,
				errorHandler);
	}

	/**
	 * Only payType 1 on carrier type 9 continues to FastSMSActivity, with code 9. Every other
	 * combination, including payType 2, hands the parsed ChargeInfo to the listener.
	 */
	public void rechargeCmcc(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		requestCmcidTid(id, amount, new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				ChargeInfo result = (ChargeInfo) obj;
				int cmcatype = SMSChargingActivity.getCarrierType(context);
				if (result.payType == 1 && cmcatype == 9) {
					if (dlg != null) {
						dlg.dismiss();
					}
					RechargeHolder.clear();
					RechargeHolder.setOrderAndChannel(null, listener);
					FastSMSActivity.start(context, 9,
							result, (int) id, amount);
				} else {
					if (listener != null) {
						listener.onFinished(result);
					}
				}
			}

		}, dlg);
	}

	/**
	 * cmcid selects the pmcd layout. With 1 it is "code|number". With 2 the whole pmcd becomes the
	 * consume code and smsNumber stays unset. Other positive values leave both unset.
	 */
	private void requestCmcidTid(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object arg0) {
				try {
					ChargeInfo result = new ChargeInfo();
					JSONArray arr = (JSONArray) arg0;
					JSONObject json = arr.getJSONObject(0);
					result.tid = json.getString("tid");
					if (json.has("cmcid")) {
						result.payType = json.getInt("cmcid");
					}
					if (json.has("pmcd") && result.payType > 0) {
						if (result.payType == 1) {
							String[] s = json.getString("pmcd").split("\\|");
							result.consumeCode = s[0];
							result.smsNumber = s[1];
						} else if (result.payType == 2) {
							result.consumeCode = json.getString("pmcd");
						}
					}

					if (listener != null) {
						listener.onFinished(result);
					}
				} catch (Exception e) {
					ToastUtil2.show(context, "生成订单异常");
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				showErr(context, e);
			}

		};

		String cid = Long.toString(id);
		String rid = Integer.toString(amount);

		KJApplicationInfo.nbsApi.submitTrade(context,
				9, cid, rid, cb, null);
	}

	/**
	 * tid may list several comma-separated trades; each is paired by position with a
	 * comma-separated consume code and sent as a batch. Example: tid "t1,t2" and consumeCode
	 * "c1,c2" give messages "c1#t1" and "c2#t2". The batch goes out only when both lists have the
	 * same length. A single tid sends "consumeCode#tid".
	 */
	public void submitRecharge(ChargeInfo result,
			final ResultListener listener, final LoadingDialog dlg) {
		final String[] tids = result.tid.split("\\,");
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object arg0) {
				// A batch succeeds when the count is above zero; a single send needs exactly 1.
				// Example: two tids with count 1 succeed, one tid with count 0 fails.
				int count = (Integer) arg0;
				if (tids.length > 1) {
					if (count > 0) {
						if (listener != null) {
							listener.onFinished(arg0);
						}
					} else {
						if (dlg != null) {
							dlg.dismiss();
						}
						ToastUtil2.show(context, "充值失败");
						if (listener != null) {
							listener.onFailed(null);
						}
					}
				} else {
					if (count == 1) {
						if (listener != null) {
							listener.onFinished(arg0);
						}
					} else {
						if (dlg != null) {
							dlg.dismiss();
						}
						ToastUtil2.show(context, "充值失败");
						if (listener != null) {
							listener.onFailed(null);
						}
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				ToastUtil2.show(context, "充值失败");
				if (listener != null) {
					listener.onFailed(e);
				}
			}

		};

		SmsSender sender = new SmsSender(context);
		if (tids.length > 1) {
			String[] cids = result.consumeCode.split("\\,");
			if (cids.length == tids.length) {
				for (int i = 0; i < tids.length; i++) {
					// Rewrites tids in place. cb only reads its length, so this does not change
					// which branch runs.
					tids[i] = cids[i] + "#" + tids[i];
				}
				sender.sendSmsBatch(result.smsNumber, tids, cb);
			}
		} else {
			String msg = result.consumeCode + "#" + result.tid;
			sender.sendSms(result.smsNumber, msg, cb, 1);
		}
	}

	/**
	 * Mode-11 flow. Unlike the other flows it passes dlg to submitTrade and expects a raw String,
	 * parsed by SmsCodeResponse. Only resultCode "0" proceeds. A failed but parsed response shows
	 * its resultMsg; an unparsable one shows a generic toast.
	 */
	public void rechargeWithOrder(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		RechargeTask cb = new RechargeTask(context) {
			@Override
			public void onFinished(Object obj) {
				if (obj == null || !(obj instanceof String)) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ToastUtil2.show(SmsRechargeManager.this.context, "获取订单失败");
					return;
				}
				SmsCodeResponse response = SmsCodeResponse
						.parse((String) obj);
				if (response == null || !"0".equals(response.resultCode)) {
					if (response != null) {
						if (dlg != null) {
							dlg.dismiss();
						}
						ToastUtil2.show(SmsRechargeManager.this.context, response.resultMsg);
					} else {
						if (dlg != null) {
							dlg.dismiss();
						}
						ToastUtil2.show(SmsRechargeManager.this.context, "获取订单失败");
					}
					return;
				}

				ChargeInfo result = new ChargeInfo();
				result.smsNumber = response.smsNumber;
				// Example: server content "X" becomes "X#1".
				result.smsContent = response.smsContent + "#" + 1;

				if (dlg != null) {
					dlg.dismiss();
				}
				RechargeHolder.clear();
				RechargeHolder.setOrderAndChannel(null, listener);
				FastSMSActivity.start(SmsRechargeManager.this.context, 11,
						result, (int) id, amount);
			}
		};

		String cid = Long.toString(id);
		String rid = Integer.toString(amount);

		KJApplicationInfo.nbsApi.submitTrade(context,
				11, cid, rid, cb, dlg);
	}

	/**
	 * Sends one SMS with the prepared number and content. Success is a count of exactly 1; any
	 * other count or a send failure dismisses the dialog, toasts and fails the listener.
	 */
	public void verifyRecharge(ChargeInfo result,
			final ResultListener listener, final LoadingDialog dlg) {
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object arg0) {
				int count = (Integer) arg0;
				if (count == 1) {
					if (listener != null) {
						listener.onFinished(arg0);
					}
				} else {
					if (dlg != null) {
						dlg.dismiss();
					}
					ToastUtil2.show(context, "充值失败");
					if (listener != null) {
						listener.onFailed(null);
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				ToastUtil2.show(context, "充值失败");
				if (listener != null) {
					listener.onFailed(e);
				}
			}

		};

		SmsSender sender = new SmsSender(context);
		sender.sendSms(result.smsNumber, result.smsContent, cb, 1);
	}

	/**
	 * Acts only on carrier type 10. payType 2 goes to onRechargeComplete and payType 3 opens
	 * FastSMSActivity with code 10. Anything else, including payType 1 or another carrier, goes
	 * back to the listener.
	 */
	public void rechargeUnicom(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		requestCucidTid(id, amount, new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				ChargeInfo result = (ChargeInfo) obj;
				int cmcatype = SMSChargingActivity.getCarrierType(context);
				if (result.payType == 2
						&& cmcatype == 10) {
					onRechargeComplete(id, amount, result, listener, dlg);
				} else if (result.payType == 3
						&& cmcatype == 10) {
					if (dlg != null) {
						dlg.dismiss();
					}
					RechargeHolder.clear();
					RechargeHolder.setOrderAndChannel(null, listener);
					FastSMSActivity.start(context, 10,
							result, (int) id, amount);
				} else {
					if (listener != null) {
						listener.onFinished(result);
					}
				}
			}
		}, dlg);
	}

	/**
	 * uid is optional, and cucid picks the pmcd layout. payType 2 has two '|' fields, the consume
	 * code and the extra code. payTypes 1 and 3 add a third field, productId. Too few fields throw
	 * into the catch, which toasts and dismisses without calling the listener.
	 */
	private void requestCucidTid(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object arg0) {
				try {
					ChargeInfo result = new ChargeInfo();
					JSONArray arr = (JSONArray) arg0;
					JSONObject json = arr.getJSONObject(0);
					if (json.has("uid")) {
						result.uid = json.getString("uid");
					}
					result.tid = json.getString("tid");
					if (json.has("cucid")) {
						result.payType = json.getInt("cucid");
					}
					if (json.has("pmcd") && result.payType > 0) {
						if (result.payType == 2) {
							String[] s = json.getString("pmcd").split("\\|");
							result.consumeCode = s[0];
							result.extraCode = s[1];
						} else if (result.payType == 1) {
							String[] s = json.getString("pmcd").split("\\|");
							result.consumeCode = s[0];
							result.extraCode = s[1];
							result.productId = s[2];
						} else if (result.payType == 3) {
							String[] s = json.getString("pmcd").split("\\|");
							result.consumeCode = s[0];
							result.extraCode = s[1];
							result.productId = s[2];
						}
					}

					if (listener != null) {
						listener.onFinished(result);
					}
				} catch (Exception e) {
					ToastUtil2.show(context, "生成订单异常");
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				showErr(context, e);
			}

		};

		String cid = Long.toString(id);
		String rid = Integer.toString(amount);

		KJApplicationInfo.nbsApi.submitTrade(context,
				10, cid, rid, cb, null);
	}

	public void onRechargeComplete(long id, int amount, ChargeInfo result,
			ResultListener listener, LoadingDialog dlg) {
	}

	/**
	 * Left-pads with '0' to 24 characters. Longer ids pass through unchanged, and empty input
	 * gives null. Example: "123" gets 21 zeros in front, making a 24-character id.
	 */
	private String padOrderId(String orderId) {
		String cpId;
		if (StringUtils.isEmpty(orderId)) {
			cpId = null;
		} else if (orderId.length() < 24) {
			StringBuffer buf = new StringBuffer();
			int c = 24 - orderId.length();
			for (int i = 0; i < c; i++) {
				buf.append('0');
			}
			cpId = buf.append(orderId).toString();
		} else {
			cpId = orderId;
		}
		return cpId;
	}

	/**
	 * First step of the Unicom order. It asks fetchPrivateKeyWithFlag for a signature over the
	 * prefixed consume code. It reads the signature from "tcttr" and the server time from "dtm",
	 * then hands both to submitUnipayOrder. An empty array does nothing; a missing tcttr or other
	 * parse error toasts and fails the listener.
	 */
	public void requestCuccOrder(final ChargeInfo result,
			final ResultListener listener, final LoadingDialog dlg) {
		String pwd = "YOUR_CP_ID" + result.consumeCode;
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				try {
					JSONArray array = (JSONArray) obj;
					if (array == null) {
						return;
					}
					if (array.length() > 0) {
						JSONObject order = array.getJSONObject(0);
						String sign = order.getString("tcttr");
						// Without dtm the time stays 0, which formats as the epoch in the device's
						// time zone.
						long now = 0;
						if (order.has("dtm")) {
							now = StringUtils.parseDateTime(order
									.getString("dtm"));
						}
						String time = formatTimestamp(now);
						submitUnipayOrder(result, dlg, sign, time, listener);
					}
				} catch (Exception e) {
					ToastUtil2.show(context, "获取爱看热门小说时间戳失败");
					if (dlg != null) {
						dlg.dismiss();
					}
					if (listener != null) {
						listener.onFailed(null);
					}
				}
			}
		};

		KJApplicationInfo.nbsApi.fetchPrivateKeyWithFlag(context, false, pwd,
				"cucc2", "md5",
				false, cb, null);
	}

	/**
	 * Produces a 14-digit local-time stamp from year down to second. A new SimpleDateFormat is
	 * built per call, so no formatter instance is shared.
	 */
	private String formatTimestamp(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(time);
	}

	/**
	 * Only OnParse acts on the response. The body must be JSON with code "0000" and a message, and
	 * that message becomes the SMS body passed to sendChargeSms. The other callbacks are empty, so
	 * outcomes that skip OnParse produce no toast and no listener call.
	 */
	private void submitUnipayOrder(final ChargeInfo result,
			final LoadingDialog dlg, String sign, String timestamp,
			final ResultListener listener) {
		ResultListener cb = new ResultListener() {

			@Override
			public void onFinished(Object obj) {

			}
			
			@Override
			public void onFailed(NBSError e) {
				
			}

			@Override
			public void onBinaryStream(Object obj) {
				
			}

			@Override
			public void onCancel(int obj) {
				
			}

			@Override
			public void OnParse(Object obj) {
				String code = "-1";
				String cMessage = null;
				
				if (obj != null) {
					String errMsg = null;
					String str = (String) obj;
					try {
						JSONObject json = new JSONObject(str);
						if (json.has("code")) {
							code = json.getString("code");
						}
						if (json.has("innercode")) {
							json.getString("innercode");
						}
						if (json.has("message")) {
							cMessage = json.getString("message");
						}
						// A non-"0000" code or a missing message both fail the order, since the
						// message is the text to send.
						if (!"0000".equals(code) || cMessage == null) {
							errMsg = "获取联通订单失败，充值失败 code=" + code;
							ToastUtil2.show(context, errMsg);
							if (dlg != null) {
								dlg.dismiss();
							}
							if (listener != null) {
								listener.onFailed(null);
							}
						} else {
							sendChargeSms(result, cMessage, dlg, listener);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil2.show(context, "获取联通订单失败，充值失败");
					if (dlg != null) {
						dlg.dismiss();
					}
					if (listener != null) {
						listener.onFailed(null);
					}
				}
			}

		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channelid", "12345678");
		params.put("consumeCode", result.consumeCode);
		params.put("productid", result.productId);
		// The tid left-padded to 24 characters by padOrderId.
		params.put("cpOrderId", padOrderId(result.tid));
		params.put("appId", "0001");
		params.put("myId", "0001");
		params.put("imsi", SMSChargingActivity.getSubscriberId2(context));
		params.put("timestamp", timestamp);
		params.put("sign", sign);

		NBSApiExecuter executer = new NBSApiExecuter(context);
		executer.dispatchAsync(com.free.hot.novel.newversion.api.ServerSetting.serverUrl + "/unipay/rest/unipay/prepaid/onlinesmspay/11/YOUR_CP_ID", params, null, cb,
				null);
	}

	/**
	 * Sends the order message to a fixed number; exactly one counted send is success. Unlike
	 * verifyRecharge, a send failure reports null to the listener instead of the NBSError.
	 */
	private void sendChargeSms(final ChargeInfo result, String msgContent,
			final LoadingDialog dlg, final ResultListener listener) {
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onFinished(Object arg0) {
				int count = (Integer) arg0;
				if (count == 1) {
					if (listener != null) {
						listener.onFinished(arg0);
					}
				} else {
					if (dlg != null) {
						dlg.dismiss();
					}
					ToastUtil2.show(context, "充值失败");
					if (listener != null) {
						listener.onFailed(null);
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				ToastUtil2.show(context, "充值失败");
				if (listener != null) {
					listener.onFailed(null);
				}
			}

		};

		SmsSender sender = new SmsSender(context);
		sender.sendSms("10656666", msgContent, cb, 1);
	}

	/**
	 * Opens a ten-second query window and starts polling at once; with a null handler nothing
	 * happens. Both flags are reset here, so a second call on the same instance reopens the window
	 * and allows another supplement.
	 */
	public void startSmsRecharge(final Context ctx, final LoadingDialog dlg,
			final String[] tids, Handler handler, final ResultListener listener) {
		if (handler != null) {
			queryWindowOpen = true;
			supplementSent = false;
			pollRechargeResult(ctx, dlg, tids, handler, listener);
			// stop polling after ten seconds and fall back to the points supplement
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					queryWindowOpen = false;
					if (!supplementSent) {
						sendPointsSupplement(ctx, dlg, tids, listener);
					}
				}
			}, 10000);
		}
	}

	/**
	 * Each round makes one checkTradeResult call. 200 reports success with a toast, and 0 or -1
	 * retries after 2 s while the window is open. A 404, an error or a pending answer after the
	 * window closes all go to sendPointsSupplement. Example: pending answers at 0, 2, 4, 6 and 8 s
	 * keep polling until the 10 s timer closes the window.
	 */
	private void pollRechargeResult(final Context ctx, final LoadingDialog dlg,
			final String[] tids, final Handler handler,
			final ResultListener listener) {
		sendSms(ctx, tids, new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				int status = (Integer) obj;
				if (status == 200) {
					if (listener != null) {
						listener.onFinished(obj);
					}
					Log.e("SmsRecharge", "订单查询结果：短信充值成功");
					ToastUtil2.show(ctx, "充值成功");
				} else if (status == 0 || status == -1) {
					Log.e("SmsRecharge", "订单查询结果：短信充值成功");
					Log.e("SmsRecharge", "订单查询结果：2秒后继续查询");
					if (queryWindowOpen) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								pollRechargeResult(ctx, dlg, tids, handler,
										listener);
							}
						}, 2000);
					} else {
						sendPointsSupplement(ctx, dlg, tids, listener);
					}
				} else if (status == 404) {
					sendPointsSupplement(ctx, dlg, tids, listener);
				}
			}

			@Override
			public void onFailed(NBSError e) {
				sendPointsSupplement(ctx, dlg, tids, listener);
			}

		}, null);
	}

	/**
	 * Sends the comma-joined tids to submitSmsChargeAutoLosses once. The listener gets null on
	 * both success and failure (failure adds a toast), so the callback alone does not show which
	 * happened.
	 */
	private void sendPointsSupplement(final Context ctx, LoadingDialog dlg,
			String[] tids, final ResultListener listener) {
		if (!supplementSent) {
			supplementSent = true;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tids.length; i++) {
				sb.append(tids[i]);
				if (i < tids.length - 1) {
					sb.append(",");
				}
			}
			ResultCallback cb = new ResultCallback() {

				@Override
				public void onFinished(Object obj) {
					if (listener != null) {
						listener.onFinished(null);
					}
				}

				@Override
				public void onFailed(NBSError e) {
					ToastUtil2.show(ctx, "补送积分失败");
					if (listener != null) {
						listener.onFinished(null);
					}
				}

			};
			KJApplicationInfo.nbsApi.submitSmsChargeAutoLosses(ctx, sb.toString(), cb, null);
		}
	}

	/**
	 * Mode-17 flow. Like rechargeGQPay it opens FastSMSActivity with code 700; the two differ only
	 * in the trade request. Server errors are handled inside the request's own onFailed.
	 */
	protected void rechargeYef(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		requestYefPayTid(id, amount, new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				Log.e("SmsPay", "yefPayRecharge" + obj.toString());
				ChargeInfo result = (ChargeInfo) obj;
				System.out.println("yefPayRecharge..." + obj.toString());
				if (dlg != null) {
					dlg.dismiss();
				}
				RechargeHolder.clear();
				RechargeHolder.setOrderAndChannel(null, listener);
				FastSMSActivity.start(context, 700, result, (int) id, amount);
			}

			@Override
			public void onFailed(NBSError e) {
				super.onFailed(e);
			}

		}, dlg);
		System.out.println("获取优易付订单...");
	}

	/**
	 * Mode-16 counterpart of rechargeYef, using requestGQPayTid.
	 */
	protected void rechargeGQPay(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		requestGQPayTid(id, amount, new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				Log.e("SmsPay", "yefPayRecharge" + obj.toString());
				ChargeInfo result = (ChargeInfo) obj;
				if (dlg != null) {
					dlg.dismiss();
				}
				RechargeHolder.clear();
				RechargeHolder.setOrderAndChannel(null, listener);
				FastSMSActivity.start(context, 700, result, (int) id, amount);
			}

			@Override
			public void onFailed(NBSError e) {
				super.onFailed(e);
			}

		}, dlg);
	}

	/**
	 * Mode-18 flow. It needs only a tid and opens FastSMSActivity with code 800.
	 */
	protected void rechargeWithTid(final long id, final int amount,
			final ResultListener listener, final LoadingDialog dlg) {
		requestTid(id, amount, new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				ChargeInfo result = (ChargeInfo) obj;
				if (dlg != null) {
					dlg.dismiss();
				}
				RechargeHolder.clear();
				RechargeHolder.setOrderAndChannel(null, listener);
				FastSMSActivity.start(context, 800, result, (int) id, amount);
			}

			@Override
			public void onFailed(NBSError e) {
				super.onFailed(e);
			}

		}, dlg);
	}

	private void requestTid(final long id, final int amount,
			final ResultCallback cb, final LoadingDialog dlg) {
		ResultCallback r = new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				try {
					ChargeInfo result = new ChargeInfo();
					result.tid = ((JSONArray) obj).getJSONObject(0).getString("tid");
					// Set locally rather than read from the reply; only tid is taken from the
					// server.
					result.payType = 18;
					if (cb != null) {
						cb.onFinished(result);
					}
				} catch (Exception e) {
					ToastUtil2.show(context, "生成订单异常");
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				showErr(context, e);
			}

		};

		String cid = Long.toString(id);
		String rid = Integer.toString(amount);

		KJApplicationInfo.nbsApi.submitTrade(context,
				18, cid, rid, r, null);
	}

	/**
	 * Same parsing as requestWiiPayTid, with yefpayid as the pay-type key and trade mode 17.
	 */
	private void requestYefPayTid(final long id, final int amount,
			final ResultCallback cb, final LoadingDialog dlg) {
		ResultCallback r = new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				try {
					Log.e("SmsPay", "优易付支付" + obj.toString());
					ChargeInfo result = new ChargeInfo();
					JSONArray arr = (JSONArray) obj;
					JSONObject json = arr.getJSONObject(0);
					result.tid = json.getString("tid");
					if (json.has("yefpayid")) {
						result.payType = json.getInt("yefpayid");
					}
					if (json.has("pmcd") && result.payType > 0) {
						String[] s = json.getString("pmcd").split("\\|");
						result.consumeCode = s[0];
						result.smsNumber = s[1];
					}
					if (cb != null) {
						cb.onFinished(result);
					}
				} catch (Exception e) {
					ToastUtil2.show(context, "生成订单异常");
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				showErr(context, e);
			}

		};

		String cid = Long.toString(id);
		String rid = Integer.toString(amount);

		KJApplicationInfo.nbsApi.submitTrade(context,
				17, cid, rid, r, null);
	}

	/**
	 * Same parsing as requestWiiPayTid, with gqpayid as the pay-type key and trade mode 16.
	 */
	private void requestGQPayTid(final long id, final int amount,
			final ResultCallback cb, final LoadingDialog dlg) {
		ResultCallback r = new ResultCallback() {

			@Override
			public void onFinished(Object obj) {
				try {
					Log.e("SmsPay", "优易付支付" + obj.toString());
					ChargeInfo result = new ChargeInfo();
					JSONArray arr = (JSONArray) obj;
					JSONObject json = arr.getJSONObject(0);
					result.tid = json.getString("tid");
					if (json.has("gqpayid")) {
						result.payType = json.getInt("gqpayid");
					}
					if (json.has("pmcd") && result.payType > 0) {
						String[] s = json.getString("pmcd").split("\\|");
						result.consumeCode = s[0];
						result.smsNumber = s[1];
					}
					if (cb != null) {
						cb.onFinished(result);
					}
				} catch (Exception e) {
					ToastUtil2.show(context, "生成订单异常");
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				showErr(context, e);
			}

		};

		String cid = Long.toString(id);
		String rid = Integer.toString(amount);

		KJApplicationInfo.nbsApi.submitTrade(context,
				16, cid, rid, r, null);
	}

}
