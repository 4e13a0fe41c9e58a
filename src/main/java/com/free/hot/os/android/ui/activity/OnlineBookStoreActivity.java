/*
 * Hosts the online book store as a WapView web page with its own title-bar actions and passes
 * page-specific result codes back to the caller. The static openers put the URL, optional script
 * and tip into extras; initData reads them, and initContent lets BookOpener try the launch intent
 * first, building the web view only when BookOpener declines it. Page JavaScript reaches native
 * code through a JsBridge exposed as "tkr", and native code answers by loading "javascript:" URLs.
 * Substrings of the URL decide the result code, pull-to-refresh, back gesture and whether a
 * recharge/sign-in broadcast receiver is registered. A main-looper handler carries title-bar
 * visibility messages and delayed menu actions, and finish() clears both the handler and the
 * receiver.
 */
package com.free.hot.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.filetype.reader.book.open.BookOpenCallback;
import com.free.hot.filetype.reader.book.open.BookOpener;
import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.eventbus.BaseEventNew;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.BookOpenListener;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.net.share.ShareState;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.PageState;
import com.free.hot.os.android.ui.uicontrols.FileList;
import com.free.hot.os.android.ui.uicontrols.WapView;
import com.free.hot.os.android.ui.uicontrols.ToastUtil;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.uicontrols.widget.BackGestureFrameLayout;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.BitmapUtil;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.RecentImageFinder;
import com.free.hot.os.android.util.StringUtils;
import com.zh.base.AppContext;
import com.zh.base.thread.Logger;

import java.util.Arrays;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

// 在线书城
public final class OnlineBookStoreActivity extends BaseActivity implements
		Handler.Callback, View.OnClickListener ,BookOpenCallback{
	/**
	 * Created only in initWebView, which runs only when BookOpener did not handle the launch
	 * intent, so this can stay null for the whole lifetime.
	 */
	WapView wapView;
	/**
	 * Start URL, optional injected script and tip; onSaveInstanceState writes them back under the
	 * same extra keys that initData reads.
	 */
	String wapUrl;
	String wapJs;
	String wapTips;
	private JsBridge jsBridge;

	private ImageView shareImage;
	private TextView feedbackText;
	private LinearLayout actionLayout;
	private FrameLayout.LayoutParams actionLayoutParams;
	/**
	 * Built on the main looper with this activity as callback; it carries visibility messages to
	 * handleMessage and the 300 ms delayed menu actions from onClick.
	 */
	Handler handler = null;
	/**
	 * Set when the start URL contains ApiUrls.specialUrl; the back key then closes the page
	 * instead of walking web history.
	 */
	boolean isSpecialUrl = false;
	private BroadcastReceiver rechargeReceiver = null;
	/**
	 * Result of BookOpener.handleIntent; when true no web view is built and onDestroy logs the
	 * user out.
	 */
	private boolean intentHandled = false;
	private boolean fromPush = false;
	private Stack<String> urlHistory = new Stack<>();
	boolean clickEnabled = false;
	/**
	 * Set by handleUserResult; only then does the account info page report 1004 as its result
	 * code.
	 */
	private boolean userInfoChanged = false;
	/**
	 * Set once the comment screenshot upload completes, enabling result code 1006 for the
	 * five-star page.
	 */
	private boolean fivestarRated = false;

	/**
	 * Both image dialogs launch the gallery with this code, and onActivityResult routes it to
	 * handlePickedImage.
	 */
	private final int fileRequestCode = 8602;

	@Override
	protected void initData(Bundle arguments) {
		if (!intentHandled && arguments != null) {
			wapUrl = arguments.getString("IP_WAP_URL");
			fromPush = TextUtils.equals("true", arguments.getString("IP_WAP_URL_PUSH"));

			if (arguments.containsKey("IP_WAP_URL_JS")) {
				wapJs = arguments.getString("IP_WAP_URL_JS");
			} else
				wapJs = null;

			if (arguments.containsKey("IP_WAP_URL_TIP")) {
				wapTips = arguments.getString("IP_WAP_URL_TIP");
			} else
				wapTips = null;

			Logger.logTaggedInfo("OnlineBookStoreActivity--website", wapUrl);
			Logger.logTaggedInfo("OnlineBookStoreActivity--js", wapJs);
			Logger.logTaggedInfo("OnlineBookStoreActivity--tips", wapTips);
			Logger.logFlag("OnlineBookStoreActivity--isFromPush", fromPush);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		if (intentHandled)
			KJApplicationInfo.nbsApi.getLoginInfo().logout();
	}

	/**
	 * Returns false for an empty URL, for no network (after a centered toast), or for any thrown
	 * Exception or Error, and true once startActivityForResult has been called. For example, a
	 * null or empty url returns false before any check.
	 */
	public static boolean openBookStore(Activity context, String url, String js, String tip, int requestCode) {
		try {
			if (StringUtils.isEmpty(url))
				return false;

			// The token parameter is stripped before the URL travels in the intent.
			url = StringUtils.stripTokenParam(url);
			System.out.println("在线书库打开的Url:" + url);

			if (!NetworkChecker.isNetworkAvailable(context)) {
				// 新建和显示Toast
				Toast toast = ToastUtil.makeText(context,
						R.string.tips_network_unavailable,
						Toast.LENGTH_SHORT);

				// 设置Toast文本居中
				TextView msgTextView = (TextView) toast.getView().findViewById(android.R.id.message);
				msgTextView.setGravity(Gravity.CENTER);

				toast.show();
				return false;
			}

			Intent intent = new Intent(context, OnlineBookStoreActivity.class);
			if (intent != null) {
				intent.putExtra("IP_WAP_URL", url);
				if (!StringUtils.isEmpty(js))
					intent.putExtra("IP_WAP_URL_JS", js);
				if (!StringUtils.isEmpty(tip))
					intent.putExtra("IP_WAP_URL_TIP", tip);
				context.startActivityForResult(intent, requestCode);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Opens the store's home page. */
	public static boolean open(Context context) {
		String url = KJApplicationInfo.nbsApi.buildPageUrl(context);
		if (context instanceof Activity)
			return openBookStore((Activity) context, url, null, null, R.string.recent_page_book_store);
		if (StringUtils.isEmpty(url))
			return false;
		Intent intent = new Intent(context, OnlineBookStoreActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IP_WAP_URL", StringUtils.stripTokenParam(url));
		context.startActivity(intent);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IP_WAP_URL", wapUrl);
		if (!StringUtils.isEmpty(wapJs))
			outState.putString("IP_WAP_URL_JS", wapJs);
		if (!StringUtils.isEmpty(wapTips))
			outState.putString("IP_WAP_URL_TIP", wapTips);
	}

	@TargetApi(3)
	@Override
	protected void initContent(Bundle savedState) {
		// Created before super.initContent so that sendVisibilityMessage, which drops messages
		// while handler is null, can deliver from here on.
		handler = new Handler(getMainLooper(), this);

		super.initContent(savedState);

		// BookOpener decides whether it owns the intent, and openUrl is then called with wapUrl
		// and scroll position 0 whether it does or not.
		intentHandled = BookOpener.getInstance().handleIntent(OnlineBookStoreActivity.this, getIntent());
		BookOpener.getInstance().openUrl(OnlineBookStoreActivity.this,
				wapUrl, this, true, true, 0);

		// 发送一个空通知（id 122）
		try {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
			notificationBuilder.setLargeIcon(null);

			Notification notfi = notificationBuilder.build();
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (notfi != null && manager != null)
				manager.notify(122, notfi);
		} catch (Exception e) {
		}

		if (!intentHandled)
			initWebView();
		// Runs even without a web view, because handleMessage needs feedbackText and actionLayout
		// to exist.
		buildActionViews();

		// The back button walks web history first. After that, pages opened from a push finish
		// directly and all others go through closePage.
		findViewById(R.id.titlebar_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (wapView != null && wapView.getWebView().canGoBack()) {
							goBackWebPage();
						} else if (fromPush) {
							finish();
						} else {
							closePage();
						}
					}
				});

		EventBus.getDefault().register(this);
	}

	/**
	 * Rebuilds the title-bar group each time: feedback text is added only when visible is false,
	 * so setActionVisible(true) leaves the layout empty before it is re-attached.
	 */
	private void setActionVisible(boolean visible) {
		actionLayout.removeAllViews();
		if (!visible)
			actionLayout.addView(feedbackText);
		addTitleRightView(actionLayout, actionLayoutParams);
	}

	/**
	 * Must run before any visibility message is handled, since handleMessage uses the views and
	 * layout params created here.
	 */
	private void buildActionViews() {
		feedbackText = new TextView(this);
		feedbackText.setTextColor(AppContext.getContext().getResources()
				.getColor(R.color.main_theme));
		feedbackText.setBackgroundResource(R.drawable.rightpanel_text_selector);
		feedbackText.setTextSize(15.0f);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 10 dp is converted to pixels for the current density; at density 3.0 this gives 30 px.
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, dm);
		int paddings = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, dm);
		feedbackText.setPadding(padding, padding, padding, padding);
		feedbackText.setPadding(paddings, padding, padding, padding);
		actionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Centers the action group vertically and pins it to the right of the title bar.
		actionLayoutParams.gravity = Gravity.CENTER | Gravity.RIGHT;

		// 分享按钮
		shareImage = new ImageView(this);
		shareImage.setImageResource(R.drawable.oneshare_share_store_selector);
		shareImage.setPadding(padding, 0, padding, 0);
		actionLayout = new LinearLayout(this);
		actionLayout.setGravity(Gravity.CENTER);
		actionLayout.setOrientation(LinearLayout.HORIZONTAL);

		feedbackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OnlineBookStoreActivity.this,
						FeedbackActivity.class));
			}
		});
	}

	/**
	 * Builds the WapView, exposes the bridge to page script as "tkr", sets the user agent and
	 * content layout, routes link clicks, then loads wapUrl and sets per-URL flags.
	 */
	private void initWebView() {
		wapView = new WapView(this);
		wapView.setUpdateTitle(true);
		// JavascriptInterface methods are called off the UI thread, so the page load is posted to
		// the UI thread, while BookOpener is told about the URL with the web view's current scroll
		// offset.
		jsBridge = new JsBridge(this) {
			@JavascriptInterface
			@Override
			public void OpenUrl(final String url) {
				OnlineBookStoreActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wapView.loadUrl(url);
					}
				});
				BookOpener.getInstance().openUrl(OnlineBookStoreActivity.this,
						url, OnlineBookStoreActivity.this, false, true, wapView.getWebView().getScrollY());
			}
		};
		jsBridge.setContext(this);
		// Turns native events into calls on page functions. For example, onCallFunction("foo", 3)
		// loads "javascript:foo(3)" and onCloseBind(2) loads "javascript:CloseBind(2)".
		jsBridge.setListener(new BookOpenListener() {
			@Override
			public void onReload() {
				wapView.getWebView().reload();
			}

			@Override
			public void onClose() {
				finish();
			}

			@Override
			public void onCloseBind(int len) {
				wapView.getWebView().loadUrl(
						"javascript:CloseBind(" + len + ")");
			}

			@Override
			public void onDirect(String data) {
				wapView.getWebView()
						.loadUrl("javascript:Direct(" + data + ")");
			}

			@Override
			public void onCallFunction(String method, int len) {
				wapView.getWebView().loadUrl(
						"javascript:" + method + "(" + len + ")");
			}
		});

		wapView.getWebView().addJavascriptInterface(jsBridge, "tkr");
		wapView.setUserAgent("com.free.hot");
		initContentLayout();
		// Open mode 0 with a listener that sends every overridden URL through loadWithPending with
		// no script or tip; the other callbacks do nothing.
		wapView.setOpenMode(0, new WapView.LinkListener() {
			@Override
			public void onUrlOverride(WebView view, String url) {
				wapView.loadWithPending(url, null, null);
			}

			@Override
			public void onPageStarted2(WebView view, String url) {
			}

			@Override
			public void onPageFinished2(WebView view, String url) {
			}

			@Override
			public void onReceivedError2(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});

		if (wapUrl != null) {
			// 部分页面禁用下拉刷新
			updateDragRefresh(wapUrl);

			wapView.load(wapUrl, wapJs, wapTips);
			wapView.loadWithPending(wapUrl, wapJs, wapTips);

			// This check matches the one onBackKeyPressed depends on; it is only made here, when
			// the web view is first built.
			if (wapUrl != null && wapUrl.indexOf(ApiUrls.specialUrl) > -1)
				isSpecialUrl = true;

			// 充值/签到相关页面注册广播
			switch (getUrlType(wapUrl)) {
			case 201:
			case 202:
			case 203:
			case 204:
				registerRechargeReceiver();
				break;
			}
		}
	}

	/**
	 * 初始化内容布局
	 */
	private void initContentLayout() {
		// The back gesture is turned off for the Label page. Elsewhere it walks web history and
		// finishes once there is none; the web view fills this layout, which becomes the whole
		// content view.
		BackGestureFrameLayout contentLayout = new BackGestureFrameLayout(this);
		contentLayout.setEnableBackGesture(isBackGestureEnabled(wapUrl));
		contentLayout.setBackGeastureListener(new BackGestureFrameLayout.BackGestureListener() {
			@Override
			public void onBackGesture() {
				if (wapView.getWebView().canGoBack())
					goBackWebPage();
				else
					finish();
			}
		});
		contentLayout.addView(wapView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(contentLayout);
	}

	@Override
	public void onClick(final View view) {
		// Clicks are ignored unless clickEnabled is true and ListUtil.hasPending reports nothing
		// queued on the handler. The action then runs 300 ms later, and finish drops it if it has
		// not run yet.
		if (!clickEnabled || ListUtil.hasPending(handler))
			return;

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleMenuAction(view.getId());
			}
		}, 300);
	}

	/**
	 * Maps menu string ids to actions: backward, forward and home become toolbar items 1, 2 and 3,
	 * while recharge and user center open new store pages and are recorded with ReadingService.
	 */
	private void handleMenuAction(int res) {
		if (res == R.string.common_web_backward) {
			wapView.onToolbarItemClick(1);
		} else if (res == R.string.common_web_forward) {
			wapView.onToolbarItemClick(2);
		} else if (res == R.string.common_web_refresh) {
			wapView.getWebView().reload();
		} else if (res == R.string.common_web_home) {
			wapView.onToolbarItemClick(3);
		} else if (res == R.string.common_back) {
			finish();
		} else if (res == R.string.menu_fast_recharge) {
			openBookStore(this,
					KJApplicationInfo.nbsApi.buildPayWayUrl(this), null, null,
					R.string.recent_page_book_store);

			ReadingService.recordRecharge();

		} else if (res == R.string.common_web_user_center) {
			openBookStore(this,
					KJApplicationInfo.nbsApi.buildUserUrl(this), null,
					null, R.string.recent_page_book_store);
			ReadingService.recordUserCenter();
		} else if (res == R.string.download_manager) {
			Intent intent = new Intent(this, DownloadActivity.class);
			if (intent != null)
				startActivity(intent);

			ReadingService.recordDownload();
		} else if (res == R.string.common_web_tel) {
			Dialog dlg = DialogHelper.showCustomServiceDialog(this);
			if (dlg != null)
				dlg.show();

			ReadingService.recordTel();
		}
	}

	@Override
	protected void onBackKeyPressed() {
		// Special URLs always close the page; otherwise web history is used while it exists.
		if (!isSpecialUrl && wapView != null && wapView.getWebView().canGoBack())
			wapView.onToolbarItemClick(1);
		else
			closePage();
	}

	@Override
	protected int getResultCode(Bundle savedInstanceState) {
		return getUrlPageCode();
	}

	/**
	 * 获取URL的pageCode
	 */
	private int getUrlPageCode() {
		int pageCode = 0;

		if (BookActionHelper.pendingCount > 0) {
			BookActionHelper.readingPending = false;
			pageCode = 2000;
		} else {
			if (!StringUtils.isEmpty(wapUrl)) {
				if (wapUrl.indexOf("/User/EditUserInfo") > -1)
					pageCode = 1001;
				else if (wapUrl.indexOf("/User/VIP") > -1)
					pageCode = 1002;
				else if (wapUrl.indexOf("/User/Payway") > -1)
					pageCode = 1003;
				else if (wapUrl.indexOf("/User/UserAccountInfo") > -1) {
					if (userInfoChanged)
						pageCode = 1004;
				} else if (wapUrl.indexOf("/User/Label") > -1) {
					pageCode = 1005;
				} else if (fivestarRated && wapUrl.indexOf("static/fivestar.html") > -1) {
					pageCode = 1006;
				}
			}
		}

		return pageCode;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 用户信息页面需要刷新
		if (!StringUtils.isEmpty(wapUrl)
				&& wapUrl.contains("/User/UserAccountInfo")
				&& AppSettings.getInstance().needRefresh) {
			if (wapView != null)
				wapView.getWebView().reload();
			AppSettings.getInstance().needRefresh = false;
		}

		// 恢复亮度
		if (KJApplicationInfo.getDayOrNeightMode())
			NetworkChecker.setBrightness(this, 15); // 夜间模式
		else {
			if (!NetworkChecker.isNetworkAvailable(this))
				NetworkChecker.setBrightness(this,
						(int)(NetworkChecker.getBrightness(this) * 100.0f));
			else
				NetworkChecker.setBrightness(this, -1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8601 shows a loading dialog for 3.5 s before looking for the newest saved image; the
		// picker code goes to handlePickedImage; other codes are handled by the current page URL.
		switch (requestCode) {
		case 102:
			NetworkChecker.applyScreenMode(this, 2);
			break;
		case 8601:
			LoadingDialog dialog = new LoadingDialog(this, true);
			dialog.show();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					loadSavedImage();
				}
			}, 3500);
			break;
		case fileRequestCode:
			handlePickedImage(resultCode, data);
			break;
		default:
			// 同步用户信息
			if (wapUrl != null && wapUrl.indexOf("/User/UserAccountInfo/") > -1) {
				handleUserResult(resultCode);
			} else if (wapUrl != null && wapUrl.indexOf("/User/Lottery") > -1) {
				wapView.getWebView().reload();
			} else if (resultCode == 1006
					&& wapUrl != null && wapUrl.indexOf("User/Signin") > -1) {
				wapView.getWebView().reload();
			}
		}
	}

	private void loadSavedImage() {
		// Uses the most recent image path for the comment dialog if one is found, and otherwise
		// prompts the user to pick a photo; exceptions are only printed.
		try {
			RecentImageFinder imageFinder = new RecentImageFinder(this);
			String photoPath = imageFinder.findRecentImagePath();
			if (!StringUtils.isEmpty(photoPath)) {
				showPerfectCommentDialog(photoPath);
			} else {
				showPhotoPrompt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void handlePickedImage(int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			try {
				Uri uri = data.getData();
				if (uri != null) {
					String fileName = null;
					ContentResolver resolver = getContentResolver();
					Cursor cursor = resolver
							.query(uri, null, null, null, null);
					if (cursor != null) {
						int nameIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
						int sizeIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
						int typeIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE);
						cursor.moveToFirst();
						String displayName = cursor.getString(nameIndex);
						String fileSize = cursor.getString(sizeIndex);
						String fileType = cursor.getString(typeIndex);
						cursor.close();

						// Selection arguments follow the order name, type, size; a picked "a.jpg"
						// of type image/jpeg and size 20480 is matched with exactly those three
						// values.
						String selectString = MediaStore.MediaColumns.DISPLAY_NAME
								+ "=? and "
								+ MediaStore.MediaColumns.MIME_TYPE
								+ "=? and "
								+ MediaStore.MediaColumns.SIZE
								+ "=?";
						Cursor cursor3 = resolver
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] {
												MediaStore.Images.Media._ID,
												MediaStore.Images.Media.DATA },
										selectString,
										new String[] { displayName, fileType, fileSize },
										null);
						if (cursor3 != null) {
							cursor3.moveToNext();
							fileName = cursor3.getString(cursor3
									.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor3.close();
						}
					}

					if (!StringUtils.isEmpty(fileName)) {
						showPerfectCommentDialog(fileName);
					} else {
						showPhotoPrompt();
					}
				} else {
					showPhotoPrompt();
				}
			} catch (Error e) {
			} catch (Exception e) {
			}
			return;
		} else {
			showPhotoPrompt();
		}
	}

	/**
	 * One listener reopens the gallery to choose again and the other uploads the image. The upload
	 * callback sets fivestarRated and finishes, showing the "r" field of the first JSON element
	 * when a result is returned; on failure it only shows the error message and stays open.
	 */
	private void showPerfectCommentDialog(String filePath) {
		Bitmap bitmap = null;
		bitmap = BitmapUtil.loadBitmap(this, filePath);
		DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 调用系统图库
				FileList.pickImage(OnlineBookStoreActivity.this, fileRequestCode);
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				ResultCallback callback = new ResultCallback() {
					@Override
					public void onFinished(Object t) {
						fivestarRated = true;

						if (t == null) {
							finish();
						} else {
							String res = "";
							try {
								JSONArray jsonArray = (JSONArray) t;
								if (jsonArray != null && jsonArray.length() > 0) {
									JSONObject json = jsonArray.getJSONObject(0);
									if (json != null && json.has("r"))
										res = json.getString("r");
								}
							} catch (Exception e) {
							}
							ToastUtil2.show(OnlineBookStoreActivity.this,
									res);
							finish();
						}
					}

					@Override
					public void onFailed(NBSError err) {
						ToastUtil2.show(OnlineBookStoreActivity.this,
								err.errMsg);
					}
				};

				try {
					// 上传评论截图
					if (StringUtils
							.isEmpty(BookActionHelper.perfectCommentId)) {
						BookActionHelper.perfectCommentId = BookDataManager
								.getPref(OnlineBookStoreActivity.this,
										"user_data", "perfect_comment_id",
										"");
					}
					String userId = KJApplicationInfo.nbsApi.getUserId();
					// The image is decoded again from the file with 480 and 800 passed to
					// decodeBitmap before it is uploaded.
					Bitmap result = BitmapUtil.decodeBitmap(filePath, 480, 800);
					BitmapUtil.uploadPerfectComment(OnlineBookStoreActivity.this, result, userId, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		DialogHelper.showPerfectCommentDialog(this, 0, bitmap,
				R.string.perfect_comment_ok, R.string.perfect_comment_cancel,
				cancelListener, continueListener);
	}

	/**
	 * Confirming starts the gallery with fileRequestCode, so the result comes back through
	 * handlePickedImage and can open this prompt again.
	 */
	private void showPhotoPrompt() {
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 调用系统相册
				FileList.pickImage(OnlineBookStoreActivity.this, fileRequestCode);
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		DialogHelper.showPerfectCommentDialog(this,
				R.string.perfect_comment_txt2, (Bitmap) null,
				R.string.cancel, R.string.perfect_comment_cancel2,
				cancelListener, confirmListener);
	}

	// 根据返回码更新用户数据
	private void handleUserResult(int resultCode) {
		switch (resultCode) {
		case 1000:
			userInfoChanged = true;
			wapView.markFirstLoad();
			Arrays.fill(PageState.visited, 0, 4, true);
			Arrays.fill(PageState.cached, 0, 4, false);
			finish();
			break;
		case 1001:
			userInfoChanged = true;
			wapView.getWebView().reload();
			break;
		case 1002:
			userInfoChanged = true;
			wapView.getWebView().reload();
			break;
		case 1003:
			userInfoChanged = true;
			wapView.getWebView().reload();
			break;
		}
	}

    // 下拉刷新的特殊处理
    private boolean updateDragRefresh(String wapUrl) {
        if (wapView != null && !StringUtils.isEmpty(wapUrl)) {
            // 个人信息和阅读偏好页面禁用下拉刷新
            if (wapUrl.indexOf("/User/EditUserInfo") > -1
                    || wapUrl.indexOf("/User/Label") > -1)
                wapView.setDragRefresh(false);
        } return false;
    }

    // 是否支持返回手势
    private boolean isBackGestureEnabled(String wapUrl) {
        return StringUtils.isEmpty(wapUrl) || wapUrl.indexOf("/User/Label") <= -1;
    }

    @Override
    public void finish() {
        // Unregisters the receiver, drops queued handler work and detaches the bridge listener.
        // Any exception, including when jsBridge was never created, is swallowed so super.finish
        // always runs.
        try {
            if (rechargeReceiver != null) {
                unregisterReceiver(rechargeReceiver);
                rechargeReceiver = null;
            }
            handler.removeCallbacksAndMessages(null);
            jsBridge.setListener(null);
        } catch (Exception e) {
        } catch (Error e) {
        }
        super.finish();
    }

    /**
     * Checks run in order and the first match wins; an empty URL or no match returns 0.
     */
    private int getUrlType(String url) {
		if (!StringUtils.isEmpty(url)) {
			if (url.indexOf("/User/Payway") > -1) {
				return 201;
			} else if (url.indexOf("/User/PayMoney") > -1) {
				return 202;
			} else if (url.indexOf("/User/Bank") > -1) {
				return 203;
			} else if (url.indexOf("/User/Signin") > -1) {
				return 204;
			} else {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Registered at most once. A recharge broadcast finishes the page, and a sign-in share
	 * broadcast submits the share token; the third registered action matches neither branch and
	 * has no effect.
	 */
	private void registerRechargeReceiver() {
		if (rechargeReceiver == null) {
			rechargeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null
							&& intent.getAction().equals(
									"com.base.Recharge")) {
						onRechargeSuccess();
					} else if (intent != null
							&& intent.getAction().equals(
									"com.free.hot.novel.sign.share")) {
						ResultCallback callback = new ResultCallback() {
							@Override
							public void onFinished(Object t) {
								// The callback clears the shared token and busy flag, then posts
								// the JS refresh and toast to the main handler so UI work happens
								// on the main thread.
								final String res = (String) t;
								ShareState.shareToken = null;
								ShareState.shareBusy = false;
								handler.post(new Runnable() {
									public void run() {
										wapView.getWebView().loadUrl(
												"javascript:refreshShare('"
														+ res + "')");
										ToastUtil2.show(
												OnlineBookStoreActivity.this,
												res);
									}
								});
							}

							@Override
							public void onFailed(final NBSError err) {
								handler.post(new Runnable() {
									public void run() {
										ToastUtil2.show(
												OnlineBookStoreActivity.this,
												err.errMsg);
									}
								});
							}
						};

						LoadingDialog pd = new LoadingDialog(
								OnlineBookStoreActivity.this, true);
						KJApplicationInfo.nbsApi.submitShareBook(
								OnlineBookStoreActivity.this,
								ShareState.shareToken, callback, pd);
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.base.Recharge"); // 充值广播
			filter.addAction("com.free.hot.novel.sign.share"); // 签到更新
			filter.addAction("com.free.hot.novel.activity.share"); // 活动更新
			registerReceiver(rechargeReceiver, filter);
		}
	}

	/**
	 * 收到充值成功的消息
	 */
	private void onRechargeSuccess() {
		if (rechargeReceiver != null) {
			unregisterReceiver(rechargeReceiver);
			rechargeReceiver = null;

			finish();
		}
	}

	/**
	 * 充值成功，发送广播
	 */
	public static void sendRechargeBroadcast(Context context) {
		if (context != null) {
			Intent intent = new Intent("com.base.Recharge");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Back is always consumed. Web history is used unless EndPageFlag is set, in which case the
	 * current book is reported with 3; with no history, BookOpener is released before closePage.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wapView != null && wapView.getWebView().canGoBack() && !KJApplicationInfo.EndPageFlag) {
				goBackWebPage();
				BookShelfManager.getInstance().report(
						BookShelfManager.getInstance().getCurrentBook(),
						3);
			} else {
				BookOpener.getInstance().release();
				closePage();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void goBackWebPage() {
		// BookOpener is notified after the web view has moved back.
		wapView.getWebView().goBack();
		BookOpener.getInstance().onGoBack(OnlineBookStoreActivity.this, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj must be a Boolean, as sendVisibilityMessage sets it; msg.what is read but not
		// used, and returning false reports the message as unhandled.
		setActionVisible((Boolean) msg.obj);
		int what = msg.what;
		feedbackText.setText("反馈");
		return false;
	}

	@Override
	public void sendVisibilityMessage(int what, boolean visible) {
		// Messages sent before initContent creates the handler are dropped.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = visible;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread for events tagged "refreshActivityPage" and reloads only when tagInt
	 * is 1.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "refreshActivityPage")
	public void refreshActivityPage(BaseEventNew ben) {
		if (ben != null && ben.tagInt == 1)
			wapView.getWebView().reload();
	}
}
