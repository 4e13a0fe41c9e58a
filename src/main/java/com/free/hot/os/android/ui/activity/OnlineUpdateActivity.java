/*
 * Shows a screen offering a newer app version, either reusing version info that the GuideHelper
 * singleton already holds or starting a fresh check with this activity as listener. Check and
 * download results come back as messages to a main-looper handler: codes 0 and 1 end the screen
 * through handleUpdateResult, 2 marks that no new version exists, and negative codes carry
 * download percent produced by onProgress. The buttons finish the activity with a result code, and
 * the update button also opens the app market. The latest VersionInfo is kept across recreation
 * under the key "IP_VERINFO".
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.ui.uicontrols.WapView;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.UpdateCheckListener;
import com.free.hot.os.android.util.VersionInfo;
import com.free.hot.os.android.util.GuideHelper;
import com.zh.base.thread.DeviceUtils;

public final class OnlineUpdateActivity extends BaseActivity implements
			Handler.Callback, View.OnClickListener, AndroidUtils.DownloadProgressListener, UpdateCheckListener
{																							
	private WebView updateInfoView;
	private Button updateButton;
	private Button cancelButton;
	private TextView appNameText;
	private TextView updateDateText;
	private LoadingDialog loadingDialog;
	private Handler handler = null;
	private WapView.WAPProgressBar progressBar;
	private VersionInfo versionInfo;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (versionInfo != null) {
			outState.putSerializable("IP_VERINFO", versionInfo);
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		
		// Bound to the main looper with this activity as callback, so handleMessage runs on the UI
		// thread; GuideHelper receives this handler through register below.
		handler = new Handler(getMainLooper(), this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup content = (ViewGroup) inflater.inflate(R.layout.online_update_dlg, null);
		setContentView(content);
		setProgressBarVisibility(false);

		progressBar = new WapView.WAPProgressBar(this, null);
		// Inserted at index 0 so the progress bar sits above the inflated dialog content.
		content.addView(progressBar, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		appNameText = (TextView) findViewById(R.id.update_app_name);
		updateDateText = (TextView) findViewById(R.id.update_date);
		updateInfoView = (WebView) findViewById(R.id.update_info);
		updateInfoView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		cancelButton = (Button) findViewById(R.id.cancel);
		updateButton = (Button) findViewById(R.id.update_ok);
		updateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// With status 1 and a non-null checker, the already fetched result is shown at once and no
		// new check starts.
		if (GuideHelper.getInstance().status == 1 &&
				GuideHelper.getInstance().checker != null) {
			GuideHelper.getInstance().register(handler, this);
			this.showVersionInfo(GuideHelper.getInstance().checker);
		}
		else {
			// The handler and listener are registered before startCheck(2) runs, so the check has
			// somewhere to report.
			GuideHelper.getInstance().checkUpdate(this, KJApplicationInfo.setting, 2);   //检测是否需要更新
			GuideHelper.getInstance().register(handler, this);
			GuideHelper.getInstance().setUpdateCheckListener(this);
			GuideHelper.getInstance().startCheck(2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		 if (view.getId() == R.id.cancel) {
			 // The loading dialog is dismissed and cleared first so it does not outlive the
			 // finishing activity.
			 if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
			 }
			 finishWithResult(RESULT_CANCELED);
		} else if (view.getId() == R.id.update_ok) {
			// The version info names no file to download, so the new version is taken from the app
			// market, as the upgrade dialog's "upgrade now" does.
			finishWithResult(RESULT_OK);
			DeviceUtils.openAppMarket(this);
		}
	}

	/**
	 * Attaches an empty extras bundle and calls super.finish directly.
	 */
	private void finishWithResult(int result) {
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(result, mIntent);
		super.finish();
	}

	@Override
	public void onProgress(final int progress, final int max)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// Example: progress 512 of max 2048 gives 0.25 * 100 = 25, sent as message -25,
				// which the default branch of handleMessage turns back into 25. Zero percent is
				// never sent, because -0 would read as status code 0.
				int current = (int) ((float) progress / (float) max * 100);
				if (current > 0)
					handler.sendEmptyMessage(-current);
			}
		});
	}

	private void handleUpdateResult(int dateStatus) {
		// Status 1 finishes with RESULT_OK, then installs the APK at GuideHelper's path; any other
		// code finishes with RESULT_CANCELED.
		if (dateStatus == 1) {
			finishWithResult(RESULT_OK);
			AndroidUtils.installApk(this, GuideHelper.getInstance().getApkPath());
		} else {
			finishWithResult(RESULT_CANCELED);
		}
	}
	
	@Override
	public void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(loadingDialog == null) {
					// Created lazily on first use and reused on later calls.
					loadingDialog = new LoadingDialog(OnlineUpdateActivity.this, 2000, true);
					loadingDialog.setMessage("检查更新中，请稍后...");
				}
				loadingDialog.show();
			}
		});
	}

	@Override
	public void showVersionInfo(final VersionInfo info) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				versionInfo = info;
				// A null info still dismisses the loading dialog but leaves the labels unchanged.
				if (versionInfo != null) {
					appNameText.setText("检测到新版本" + versionInfo.versionName);
					updateDateText.setText("更新日期：" + versionInfo.updateDate + "    大小："+versionInfo.size);
					// The update notes are rendered as HTML with an empty base URL.
					updateInfoView.loadDataWithBaseURL("", versionInfo.updateInfo, "text/html", "utf-8", "");
				}
			}
		});
	}

	@Override
	public boolean handleMessage(final Message msg) {
		switch(msg.what) {
        // Both final codes hide the progress bar, re-enable the buttons and hand the code to
        // handleUpdateResult.
        case 0:
        case 1: {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.hide();
						updateButton.setEnabled(true);
						cancelButton.setEnabled(true);
						handleUpdateResult(msg.what);
					}
				});
			} break;
        case 2:
			runOnUiThread(new Runnable() {
				public void run() {
					// The no-new-version state appears only after 1500 ms: the loading dialog goes
					// away, the date line shows the message, the update button is disabled and
					// greyed, and a toast repeats the message.
					handler.postDelayed(new Runnable() {
						public void run() {
							if(loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							updateDateText.setText(getResources().getString(R.string.not_found_new_version));
							updateButton.setEnabled(false);
							updateButton.setBackgroundColor(getResources().getColor(R.color.item_down_color));
							ToastUtil2.show(OnlineUpdateActivity.this, R.string.not_found_new_version);
						}
					},1500);
				}
			});
		default:
				runOnUiThread(new Runnable() {
					public void run() {
						// negative message codes carry the download progress
						if (msg.what < 0)
							progressBar.setProgress(-msg.what);
					}
				});
			break;
		}
		// Every message is reported as handled.
		return true;
	}
	
}
