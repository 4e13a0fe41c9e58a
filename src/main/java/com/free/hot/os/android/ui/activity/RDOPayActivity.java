/*
 * Runs a phone-number payment screen: it reads the order and amounts it was given, shows the
 * price, and drives a two-request flow against the server's /rdo endpoints. The validate button
 * calls sendSmsCode, which signs the mobile, order number and price, asks for a code, and keeps
 * the JSON reply in messageResult. The buy button then calls verifySmsCode, which sends the typed
 * code with messageResult.msg and, on success, closes the screen chosen by fromType. When mnsId is
 * 900 the code row is hidden and buy only shows a loading dialog, which the EventBus handlers,
 * onPause and onDestroy close.
 */
package com.free.hot.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.domain.MessageResult;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.RequestSigner;
import com.free.hot.os.android.net.recharge.sms.ChargeInfo;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.ActivityStack;
import com.free.hot.os.android.util.DeviceInfo;
import com.free.hot.os.android.util.StringUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RDOPayActivity extends BaseActivity implements OnClickListener {
	TextView titleView;
	TextView moneyView;
	EditText phoneEdit;
	EditText validateEdit;
	Button validateButton;
	Button buyButton;
	LinearLayout smsCodeLayout;
	LinearLayout smsNumLayout;
	TextView infoView;
	private int mnsId;
	private ChargeInfo rechargeInfo;
	private int bookMoney;
	private int rmbMoney;
	private int fromType;
	private HttpUtils httpUtils = ReaderSession.getHttpClient();
	/**
	 * Reply to the code request; verifySmsCode reads its msg, so a successful sendSmsCode has to
	 * come first.
	 */
	private MessageResult messageResult;
	private Gson gson = ReaderSession.getGson();
	LoadingDialog progressDialog = null;
	/**
	 * Created lazily by the buy button in the mnsId 900 path; dismissDialog sets it to null after
	 * closing it, so the next tap builds a fresh one.
	 */
	private LoadingDialog smsProgressDialog;
	private String phoneNumber;
	private boolean smsSent;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// All five values come from the bundle handed to initData under these keys; a missing int
		// key reads as 0.
		mnsId = savedInstanceState.getInt("mnsid");
		rechargeInfo = (ChargeInfo) savedInstanceState.getSerializable("mms");
		bookMoney = savedInstanceState.getInt("bookmoney");
		rmbMoney = savedInstanceState.getInt("rmbmoney");
		fromType = savedInstanceState.getInt("fromtype");
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.rdo_tel_sms_layout, null);
		setContentView(v);
		initViews(v);
		progressDialog = new LoadingDialog(this, true);
		// Lets the tagged @Subscriber methods below receive events on the main thread; onDestroy
		// undoes it.
		EventBus.getDefault().register(this);
	}
	
	private void initViews(View v) {
		titleView = (TextView) v.findViewById(R.id.tv_rdo_title);
		moneyView = (TextView) v.findViewById(R.id.tv_rdo_money);
		phoneEdit = (EditText) v.findViewById(R.id.ed_rdo_tel);
		validateEdit = (EditText) v.findViewById(R.id.ed_rdo_validate);
		validateButton = (Button) v.findViewById(R.id.btn_rdo_validate);
		buyButton = (Button) v.findViewById(R.id.btn_rdo_buy);
		infoView = (TextView) v.findViewById(R.id.tv_rdo_info);
		smsCodeLayout = (LinearLayout) v.findViewById(R.id.llyt_smscode);
		smsNumLayout = (LinearLayout) v.findViewById(R.id.llyt_smsnum);
		validateButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		// For mnsId 900 the code row is hidden and the device's own number is prefilled only when
		// its last eleven digits start with 1; any exception while reading it leaves the field
		// empty.
		if (mnsId != 0 && mnsId == 900) {
			infoView.setText(getString(R.string.rdo_info1));
			smsCodeLayout.setVisibility(View.GONE);
			try {
				if (!smsSent) {
					String phone = DeviceInfo.lastElevenDigits(DeviceInfo.getPhoneNumber(this));
					String first = phone.substring(0, 1);
					if (first.equals("1")) {
						phoneNumber = phone;
						phoneEdit.setText(phone);
					}
				}
			} catch (Exception e) {
			}
		} else {
			smsCodeLayout.setVisibility(View.VISIBLE);
		}
		// Each label is string resource + rmbMoney + string resource, so the same integer price
		// appears in both lines.
		titleView.setText(StringUtils.getStringRes(this, R.string.rdo_title)
				+ rmbMoney + StringUtils.getStringRes(this, R.string.rdo_title1));
		moneyView.setText(StringUtils.getStringRes(this, R.string.rdo_info)
				+ rmbMoney + StringUtils.getStringRes(this, R.string.rdo_money));

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		try {
			// Concatenating with an empty string turns a null Editable into the text "null"
			// instead of throwing.
			String validate = validateEdit.getText() + "";
			int vid = v.getId();
			if (vid == R.id.btn_rdo_validate) {
				Editable etext = phoneEdit.getText();
				if (etext != null && !StringUtils.isEmpty(etext.toString())) {
					// The label changes before the request goes out, whatever the request's
					// outcome.
					validateButton.setText(StringUtils.getStringRes(this,
							R.string.rdo_try));
					sendSmsCode(phoneEdit.getText() + "");
				} else {
					ToastUtil2.show(RDOPayActivity.this, R.string.rdo_phone);
				}
			} else if (vid == R.id.btn_rdo_buy) {
				Editable eetext = phoneEdit.getText();
				if (mnsId != 0 && mnsId == 900) {
					if (smsSent) {
						if (StringUtils.isEmpty(phoneNumber)) {
							phoneNumber = "dxNum";
						}
						payDirect();
					}else if (eetext != null && !StringUtils.isEmpty(eetext.toString())) {
						phoneNumber = eetext.toString();
						if (smsProgressDialog == null) {
							smsProgressDialog=new LoadingDialog(this, true);
						}
						smsProgressDialog.show();
						
					} else {
						ToastUtil2.show(this, StringUtils.getStringRes(
								this, R.string.sms_lt_phone));
					}
				} else {
					// Both a phone number and a code must be present, though verifySmsCode sends
					// only the code and messageResult.msg, not the phone.
					if (eetext != null && !StringUtils.isEmpty(eetext.toString())) {
						if (!StringUtils.isEmpty(validate)) {
							verifySmsCode(validate);
						} else {
							ToastUtil2.show(RDOPayActivity.this, R.string.rdo_show1);
						}
					} else {
						ToastUtil2.show(this, StringUtils.getStringRes(
								this, R.string.rdo_phone));
					}

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The same mobile, orderNo and price go into both signed strings and into the plain query
	 * parameters; only the final digest is sent as sign.
	 */
	private void sendSmsCode(String phone) {
		// 先带约定的 key 签名，再把这个签名拼进参数串做第二次签名
		String content = "mobile=" + phone + "&orderNo=" + rechargeInfo.orderNo
				+ "&price=" + rmbMoney + "&key=SIGN_KEY_PLACEHOLDER";
		// Both digests are uppercased; the first is appended as the last segment of the second
		// string with no name before it.
		String signString = RequestSigner.sign(content).toUpperCase();
		String signContent = "mobile=" + phone + "&orderNo="
				+ rechargeInfo.orderNo + "&price=" + rmbMoney + "&"
				+ signString;
		String sign = RequestSigner.sign(signContent).toUpperCase();
		RequestParams params = new RequestParams();
		String price = rmbMoney + "";
		params.a("price", price);
		params.a("mobile", phone);
		params.a("orderNo", rechargeInfo.orderNo);
		params.a("sign", sign);
		httpUtils.send(HttpMethod.GET,
				com.free.hot.novel.newversion.api.ServerSetting.serverUrl + "/rdo/getCode", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtil2.show(RDOPayActivity.this, R.string.rdo_faile);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String body = responseInfo.result;
						// A null body leaves messageResult as it was; any non-null body is parsed
						// and followed by the success toast, without reading its ok flag.
						if (body != null) {
							messageResult = gson.fromJson(
									body, MessageResult.class);
							ToastUtil2.show(RDOPayActivity.this,
									StringUtils.getStringRes(RDOPayActivity.this,
											R.string.rdo_succ));
						}
					}
				});
	}

	private void verifySmsCode(String smsCode) {
		// Shown before the request; both callbacks dismiss it, on failure before the toast and on
		// success before parsing.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.a("code", smsCode);
		params.a("parms", messageResult.msg);
		httpUtils.send(HttpMethod.GET,
				com.free.hot.novel.newversion.api.ServerSetting.serverUrl + "/rdo/validationCode", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						progressDialog.dismiss();
						ToastUtil2.show(RDOPayActivity.this, R.string.rdo_show2);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String body = responseInfo.result;
						progressDialog.dismiss();
						if (body != null) {
							MessageResult result = gson.fromJson(
									body, MessageResult.class);
							if (result.ok) {
								ToastUtil2.show(RDOPayActivity.this,
										result.msg);
								// fromType 2 closes RechargeActivity and 1 closes
								// OnlineBookStoreActivity; other values close nothing, and this
								// screen itself stays open.
								if(fromType==2){
									ActivityStack.getInstance().finishActivity(RechargeActivity.class);
								}else if(fromType==1){
									ActivityStack.getInstance().finishActivity(OnlineBookStoreActivity.class);
								}
							} else {
								ToastUtil2.show(RDOPayActivity.this,
										R.string.rdo_show3);
							}

						}
					}
				});
	}
	private void payDirect() {
		
	}
	/**
	 * Tag doKrSmsPay: a null event closes the SMS dialog through the callback, and any non-null
	 * event leaves it as it is.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "doKrSmsPay")
	public void doKrSmsPay(BaseEventNew event) {
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onFinished(Object result) {
				dismissDialog();
			}
		};
		if (event == null) {
			callback.onFinished(null);
		} else {
			switch (event.tagInt) {
			case 1:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tag smsNumNotSupport: closes the SMS dialog for a null event or tagInt 1 and ignores other
	 * values.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "smsNumNotSupport")
	public void smsNumNotSupport(BaseEventNew event) {
		if (event == null) {
			dismissDialog();
		} else {
			switch (event.tagInt) {
			case 1:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(RDOPayActivity.this);
		dismissDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes a showing SMS dialog whenever the screen leaves the foreground.
		dismissDialog();
	}

	private void dismissDialog() {
		// Only a showing dialog is dismissed and dropped; a hidden one keeps its reference and is
		// shown again by the next buy tap.
		if (smsProgressDialog != null && smsProgressDialog.isShowing()) {
			smsProgressDialog.dismiss();
			smsProgressDialog = null;
		}
	}
}
