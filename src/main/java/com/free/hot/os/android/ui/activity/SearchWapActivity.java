/*
 * Shows a web page in a WapView and, when a book was handed over through setBookInfo, asks the
 * server for that book's details. The URL comes from the IP_WAP_URL value, which initData reads
 * before the view is built. If the details report surfaceOrBottomPlan 1, the page stops taking
 * clicks and a download dialog opens, and closing that dialog ends the activity.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.WapView;
import com.free.hot.os.android.ui.view.DownloadDialog;

public class SearchWapActivity extends BaseActivity {
	private WapView wapView;
	/**
	 * Static, so it is shared by all instances and must be set through setBookInfo before the
	 * activity starts; the detail callback writes the fetched volumeCount back into it.
	 */
	private static NBSBookInfo bookInfo;
	public LoadingDialog requestTask;
	private String wapUrl;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setTitle(R.string.menu_book_detail);
		// Intent extras are used on first launch and the saved bundle on recreation; both are read
		// for the same IP_WAP_URL key.
		initData(savedInstanceState == null ? this.getIntent().getExtras() : savedInstanceState);
		try {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_easou, null);
			this.setContentView(view);
			wapView = (WapView) findViewById(R.id.wapview);
			wapView.setUpdateTitle(true);
			// Every page in this view is requested with this fixed mobile user-agent string.
			wapView.getWebView().getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; meizu_m9 Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			if (wapUrl != null){
				wapView.load(wapUrl, null, null);
				wapView.loadWithPending(wapUrl, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The detail request needs an id; without one the page is only shown.
		if (bookInfo != null && bookInfo.id != null) {
			requestBookInfo();
		}
	}

	@Override
	protected void initData(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			wapUrl = savedInstanceState.getString("IP_WAP_URL");
		}
	}
	
	private void requestBookInfo() {
		Log.i("yanlog","---------------请求服务器底层表层模式-------------------");
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onFinished(Object result) {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "请求成功：返回结果为空", Toast.LENGTH_SHORT).show();
					Log.i("yanlog","---------------请求服务器底层表层模式返回成功：返回结果为空-------------------");
					return;
				} else {
					NBSBookInfo detailInfo = (NBSBookInfo) result;
					// volumeCount is copied before the plan check, so showDownloadDialog sees the
					// fetched count.
					bookInfo.volumeCount = detailInfo.volumeCount;
					Log.i("yanlog","---------------请求服务器底层表层模式返回成功surfaceOrBottomPlan："+detailInfo.surfaceOrBottomPlan+"-------------------");
					if (detailInfo.surfaceOrBottomPlan == 1) {
						SearchWapActivity.this.wapView.setClickable(false);
						showDownloadDialog();
					}
				}
			}

			@Override
			public void onFailed(NBSError error) {
			    if(error!=null&&error.errMsg!=null){
			    	Toast.makeText(getApplicationContext(), "请求失败："+error.errMsg, Toast.LENGTH_SHORT).show();
			    	Log.i("yanlog","---------------请求服务器底层表层模式返回失败："+error.errMsg+"-------------------");
			    }else{
			    	Toast.makeText(getApplicationContext(), "请求失败：错误为空", Toast.LENGTH_SHORT).show();
			    	Log.i("yanlog","---------------请求服务器底层表层模式返回失败：错误为空-------------------");
			    }
			}
		};
		KJApplicationInfo.nbsApi.fetchBookDetail(this, bookInfo.id, callback, null);
	}

	private void showDownloadDialog() {
		// The id must be numeric text for parseLong. The stored record's lastVolumeIndex string,
		// or 0 when there is no record or no index, becomes the dialog's starting volume.
		long bookId = Long.parseLong(bookInfo.id);
		BookRecord record = BookDataManager.getInstance().getBookRecord(KJApplicationInfo.nbsApi.getUserName(), bookId);
		int indexRecord = 0;
		if (record != null) {
			indexRecord = record.lastVolumeIndex == null ? 0 : Integer.parseInt(record.lastVolumeIndex);
		}
		// A book with neither whole-book download nor any volume cannot be offered, so only a
		// toast is shown and the activity stays open.
		if (!bookInfo.supportEntireDownload && bookInfo.volumeCount == 0) {
			Toast.makeText(getApplicationContext(), "弹出下载窗口失败：volumeCount为0", Toast.LENGTH_SHORT).show();
			Log.i("yanlog","-----------弹出下载窗口失败：书籍volumeCount为0-----------");
		} else {
			DownloadDialog dlg = new DownloadDialog(this);
			
			// Any dismissal of the dialog finishes this activity.
			dlg.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SearchWapActivity.this.finish();
				}
			});
			dlg.setSupportEntireDownload(bookInfo.supportEntireDownload);
			dlg.setBook(bookInfo, indexRecord);
			dlg.show();
		}
	}

	public static void setBookInfo(NBSBookInfo book) {
		bookInfo = book;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses requestTask if it is still showing, so the dialog does not outlive the
		// activity.
		if (requestTask != null && requestTask.isShowing()) {
			requestTask.dismiss();
			requestTask = null;
		}
	}

	@Override
	protected void onBackKeyPressed() {
		// While the web view has pages to go back to, Back is handed to
		// wapView.onToolbarItemClick(1); otherwise the base class handles it.
		if (wapView != null && wapView.getWebView().canGoBack()) {
			wapView.onToolbarItemClick(1);
		} else {
			super.onBackKeyPressed();
		}
	}
}
