/*
 * Wraps the sign-in and newcomer-task server calls behind one shared instance and opens the web
 * book store. signIn and checkNewComerTask each call nbsApi and pass a filtered result to the
 * caller's callback. When the newcomer task is not yet at the expected stage, checkNewComerTask
 * falls back to showNewUserDialog, which submits the task and broadcasts an event. The opening
 * flag is set by openBookStore and by setOpening, and it is the state shared with other callers.
 */
package com.free.hot.sign;

import android.app.Activity;
import android.content.Context;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.NewComerTask;
import com.free.hot.os.android.model.data.SignInfo;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.activity.WebBookListActivity;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import org.simple.eventbus.EventBus;

public class SignManager {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static SignManager instance;
	private boolean dialogShown;
	private boolean opening;
	public boolean newUser;// 是否是新手用户

	public static SignManager getInstance() {
		if (instance == null) {
			instance = new SignManager();
		}

		return instance;
	}

	public void signIn(Context context, final ResultCallback callback) {
		KJApplicationInfo.nbsApi.submitUserSignInfo(context, new ResultCallback() {
			@Override
			public void onFinished(Object obj) {
				// Only a SignInfo whose rs is 1 counts as success: the caller gets that object,
				// and the coin balance is updated from its cc value. Any other result, including
				// one that is not a SignInfo, makes the caller get null.
				if (obj instanceof SignInfo) {
					SignInfo info = (SignInfo) obj;
					if (info.getRs() == 1) {
						// 签到成功
						if (callback != null) {
							callback.onFinished(info);
						}

						ReadingService.updateCoin(info.getCc());
						return;
					}
				}
				if (callback != null) {
					callback.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				// Failures go only to the base handler. The caller's callback is not called on
				// this path, so it gets neither a SignInfo nor null.
				super.onFailed(error);
			}
		}, new LoadingDialog(context, true));
	}

	public void checkNewComerTask(final Context context, final ResultCallback callback) {
		KJApplicationInfo.nbsApi.fetchUserTask(context, new ResultCallback() {
			@Override
			public void onFinished(Object obj) {
				if (obj instanceof NewComerTask) {
					NewComerTask task = (NewComerTask) obj;
					// Any t1 other than 4 submits newcomer task type 1, which leads to the
					// showNewUserDlg event; with t1 equal to 4 the caller gets t6 instead. A
					// result that is not a NewComerTask is dropped without calling back.
					if (task.getT1() != 4) {
						showNewUserDialog(context, 1);
					} else {
						// 获取新手任务结果
						if (callback != null) {
							callback.onFinished(task.getT6());
						}
					}

				}
			}
		}, null);
	}

	public void showNewUserDialog(Context context, final int type) {
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onFinished(Object obj) {
				// 弹出新手用户提示框
				if (type == 1) {
					// The event is posted once the submit finishes, whatever its result, and only
					// for type 1. Subscribers receive it by the showNewUserDlg tag.
					EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "showNewUserDlg");
				}
			}
		};

		KJApplicationInfo.nbsApi.submitUserTask(type, context, resultCallback, null);
	}

	/**
	 * The context is cast to Activity, so it must be one. With a network but no login, the sign-in
	 * screen opens and opening stays unchanged.
	 */
	public void openBookStore(Context context) {
		if (NetworkChecker.isNetworkAvailable(context)) {
			if (KJApplicationInfo.logined(context)) {
				// Set before the web screen opens and never cleared in this class; only setOpening
				// can reset it.
				opening = true;
				String url = KJApplicationInfo.nbsApi.buildPageUrl(context);
				WebBookListActivity.open((Activity) context, url, null, null, R.string.recent_page_book_store);
			}
		} else {
			KJApplicationInfo.youNeedToOpenNet(context);
		}
	}

	public void setOpening(boolean opening) {
		this.opening = opening;
	}

	public boolean getOpening() {
		return opening;
	}

	public void setDialogShown(boolean dialogShown) {
		this.dialogShown = dialogShown;
	}

}
