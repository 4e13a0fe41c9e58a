/*
 * Shows a web page in a WapView that sits inside a back-gesture container, with one control in the
 * title bar: a feedback link, a share button, or, on score-share pages, an on/off switch that
 * picks which page URL to load. open() checks the URL and the network, then passes the URL, an
 * optional script and tip text as intent extras. initContent reads them back through initData, or
 * from saved state, then builds the web view and loads the URL. Page scripts call into a JsBridge
 * registered as "tkr", whose listener reloads, closes or runs page functions after checking their
 * names. The static pageTitle changes how back keys, the back arrow, the back gesture and
 * page-start events behave until onDestroy clears it.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.zh.base.AppContext;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.download.BookOpenListener;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.WapView;
import com.free.hot.os.android.ui.uicontrols.ToastUtil;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.free.hot.os.android.ui.uicontrols.widget.BackGestureFrameLayout;
import com.free.hot.os.android.ui.uicontrols.widget.IconMenuDialog;
import com.free.hot.os.android.ui.view.SwitchView;
import com.free.hot.os.android.util.ActivityStack;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.share.ShareManager;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.sign.SignManager;

public class WebBookListActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout switchLayout;
	private SwitchView switchView;
	/**
	 * Static and shared by every instance. While it is non-null, back keys and the back arrow go
	 * through onBackKeyPressed(). onDestroy clears it to null.
	 */
	public static String pageTitle = null;
	/**
	 * Set by initData from the "IP_WAP_URL" keys, and jsScript and tipText are null when their key
	 * is absent. A share tap can overwrite url with the current page address, and reloadTaskPage
	 * reads that value.
	 */
	private String url, jsScript, tipText;
	private WapView wapView;
	private FrameLayout.LayoutParams panelParams;
	private LinearLayout panelLayout;
	private ViewGroup panel;
	private ViewGroup rightPanel;
	private ImageView nightModeView;
	private TextView feedbackText;
	private ImageView shareButton;
	/**
	 * Counts share taps made while the title still shows the loading text, so the third such tap
	 * can share with the default title.
	 */
	private int retryCount;
	private Handler handler = new Handler();
	/**
	 * onClick only schedules a menu action while this is true, and it starts false.
	 */
	boolean clickEnabled = false;

	@Override
	protected void initData(Bundle bundle) {
		// A null bundle leaves all three fields as they were. The keys match the ones open() and
		// onSaveInstanceState write.
		if (bundle != null) {
			url = bundle.getString("IP_WAP_URL");
			if (bundle.containsKey("IP_WAP_URL_JS")) {
				jsScript = bundle.getString("IP_WAP_URL_JS");
			} else {
				jsScript = null;
			}
			if (bundle.containsKey("IP_WAP_URL_TIP")) {
				tipText = bundle.getString("IP_WAP_URL_TIP");
			} else {
				tipText = null;
			}
		}
	}

	/**
	 * Returns false for an empty URL, for no network (after a centred toast) and for any Exception
	 * or Error thrown while starting. Otherwise it returns true once the activity is started, and
	 * titleResId is used as the request code, so any result comes back under that code.
	 */
	public static boolean open(Activity activity, String url, String jsScript, String tipText, int titleResId) {
		try {
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			// The token parameter is stripped before the URL is stored anywhere, so neither the
			// extras nor saved state hold it.
			url = StringUtils.stripTokenParam(url);
			if (!NetworkChecker.isNetworkAvailable(activity) ) {
				Toast toast = ToastUtil.makeText(activity, R.string.tips_network_unavailable, Toast.LENGTH_SHORT);
				// Centring relies on the toast's view having a TextView with id
				// android.R.id.message.
				TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
				tv.setGravity(Gravity.CENTER);
				toast.show();
				return false;
			}
			Intent intent = new Intent(activity, WebBookListActivity.class);
			if (intent != null) {
				intent.putExtra("IP_WAP_URL", url);
				if (!StringUtils.isEmpty(jsScript)) {
					intent.putExtra("IP_WAP_URL_JS", jsScript);
				}
				if (!StringUtils.isEmpty(tipText)) {
					intent.putExtra("IP_WAP_URL_TIP", tipText);
				}
				activity.startActivityForResult(intent, titleResId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} catch (Error e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the same keys initData reads, so a recreated activity gets its URL back. Empty
		// script or tip text is left out and reads back as null.
		super.onSaveInstanceState(outState);
		outState.putString("IP_WAP_URL", url);
		if (!StringUtils.isEmpty(jsScript)) {
			outState.putString("IP_WAP_URL_JS", jsScript);
		}
		if (!StringUtils.isEmpty(tipText)) {
			outState.putString("IP_WAP_URL_TIP", tipText);
		}
	}

	@Override
	protected void initContent(Bundle bundle) {
		ActivityStack.getInstance().addActivity(this);
		// initData has to run before setupWebView, which loads url as its last step.
		initData(bundle);
		setContentView(R.layout.activity_web_booklist);
		titleView = (TextView) findViewById(R.id.title);
		this.setTitle(getTitle());
		setPageBackground(R.color.activity_bkc);
		panel = (ViewGroup) findViewById(R.id.panel);
		this.rightPanel = (ViewGroup) findViewById(R.id.right_panel);
		// The layout's own title bar stays: the page goes into its panel, the buttons into its right panel.
		contentLayout = (FrameLayout) panel;
		// The layout's panels become the base class's content and right-title containers, so
		// addTitleRightView puts its views into right_panel.
		titleRightLayout = (LinearLayout) rightPanel;
		titleBar.setVisibility(View.GONE);
		setupWebView();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While pageTitle is set, the arrow goes through onBackKeyPressed, which may step
				// back in web history instead of closing.
				if (pageTitle != null) {
					onBackKeyPressed();
				} else {
					WebBookListActivity.this.closePage();
				}
			}
		});
		// 夜间模式
		this.nightModeView = (ImageView) findViewById(R.id.img_night_model);
		this.nightModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The night overlay hides itself on tap and calls setBrightness.
				WebBookListActivity.this.nightModeView.setVisibility(View.GONE);
				KJApplicationInfo.setBrightness();
			}
		});
	}

	private JsBridge jsBridge;

	/**
	 * Creates the WapView, attaches the script bridge, wraps the view, sets the link listener,
	 * then loads url and picks the right-side control. The bridge and listener both capture
	 * wapView, so it is created first.
	 */
	public void setupWebView() {

		wapView = new WapView(WebBookListActivity.this);

		wapView.setUpdateTitle(true);
		// OpenUrl is overridden so links requested by page scripts open in this same WapView.
		jsBridge = new JsBridge(this) {
			@Override
			@JavascriptInterface
			public void OpenUrl(String url) {
				wapView.openUrl(url);
			}
		};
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
			public void onCloseBind(int period) {

				// period is an int, so the concatenated script always has a numeric argument.
				wapView.getWebView().loadUrl("javascript:CloseBind(" + period + ")");
			}

			@Override
			public void onDirect(String bookId) {
				// bookId is spliced into a javascript: URL, so it must be a run of identifier
				// characters, or the call is dropped. For example "1024" passes, while "1);x("
				// fails at ')'.
				if (!isScriptToken(bookId, false)) {
					return;
				}
				wapView.getWebView().loadUrl("javascript:Direct(" + bookId + ")");
			}

			@Override
			public void onCallFunction(String functionName, int fsize) {
				// Dots are allowed here so a qualified name such as "app.refresh" passes, and
				// fsize is an int as in onCloseBind.
				if (!isScriptToken(functionName, true)) {
					return;
				}
				wapView.getWebView().loadUrl("javascript:" + functionName + "(" + fsize + ")");
			}

		});
		// Page scripts reach the bridge as the global object "tkr".
		wapView.getWebView().addJavascriptInterface(jsBridge, "tkr");

		wapView.setUserAgent("com.free.hot");
		wrapWebView();
		// Overridden URLs are loaded through loadWithPending with no script or tip.
		wapView.setOpenMode(2, new WapView.LinkListener() {
			@Override
			public void onUrlOverride(WebView view, String url) {
				wapView.loadWithPending(url, null, null);
			}

			@Override
			public void onPageStarted2(WebView view, String url) {
				// Each time a page starts loading, if pageTitle is set and a share button exists,
				// the button shows only for URLs containing "Home/Detail".
				if (pageTitle != null && shareButton != null) {
					if (!url.contains("Home/Detail")) {
						shareButton.setVisibility(View.GONE);
					} else {
						shareButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPageFinished2(WebView view, String url) {
			}

			@Override
			public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

		// 默认地址-用于首次打开
		if (this.url != null) {
			wapView.load(url, jsScript, tipText);
			wapView.loadWithPending(url, jsScript, tipText);

			// pageTitle "homeSite" gives a visible share button, and any other non-null title
			// gives one that stays hidden until a detail page starts. With a null title, a
			// "Share/ScoreAddInfo" URL shows the switch and anything else shows the feedback link.
			if (pageTitle != null) {
				if (!pageTitle.equals("homeSite")) {
					showShareButton(false);
				} else {
					showShareButton(true);
				}
			} else {
				if (url.contains("Share/ScoreAddInfo")) {
					showSwitchLayout();
				} else {
					showFeedbackButton();
				}
			}
		}
	}

	/**
	 * True only for a non-empty string in which each character is a Java identifier part that is
	 * not ignorable, or is a dot when allowDots is set. For example "a.b" is true with allowDots
	 * and false without it, and null or "" is false.
	 */
	private static boolean isScriptToken(String value, boolean allowDots) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (allowDots && c == '.') {
				continue;
			}
			if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a themed text link that opens FeedbackActivity, then places it through
	 * addRightPanel(false).
	 */
	private void showFeedbackButton() {
		// 显示右边反馈按钮
		feedbackText = new TextView(this);
		feedbackText.setTextColor(AppContext.getContext().getResources().getColor(R.color.main_theme));

		feedbackText.setBackgroundResource(R.drawable.rightpanel_text_selector);

		feedbackText.setTextSize(15.0f);// 设置字体大小
		feedbackText.setText(getString(R.string.rightpanel_feedback));
		// 设置四周边距
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 10dp becomes pixels by the screen density, and the int cast truncates. At density 3.0
		// this gives 30 px.
		int spValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, dm);
		int paddingValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, dm);
		feedbackText.setPadding(spValue, spValue, spValue, spValue);
		feedbackText.setPadding(paddingValue, spValue, spValue, spValue);
		feedbackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebBookListActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});
		addRightPanel(false);
	}

	/**
	 * Builds the share image with right padding and hides it unless isHome. Its tap shares the
	 * current page, and on non-home pages onPageStarted2 later decides its visibility.
	 */
	private void showShareButton(boolean isHome) {
		// 显示分享按钮
		shareButton = new ImageView(this);
		shareButton.setImageResource(R.drawable.oneshare_share_store_selector);
		// 设置右边距
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		int paddingSpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, dm2);
		shareButton.setPadding(0, 0, paddingSpValue, 0);
		if (!isHome)
			shareButton.setVisibility(View.GONE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// This assigns the static pageTitle, so a share tap also switches on the
					// pageTitle back handling. With a loading title, taps run: retryCount 0 shows
					// a toast and becomes 1, then 1 shows a toast and becomes 2, then 2 resets to
					// 0 and shares with share_site_title.
					pageTitle = (String) getTitle();
					if (pageTitle.contains("获取中")) {
						if (retryCount > 1) {
							retryCount = 0;
							pageTitle = getResources().getString(R.string.share_site_title);
						} else {
							retryCount++;
							ToastUtil2.show(WebBookListActivity.this, getResources().getString(R.string.share_toast_timeout));
							return;
						}
					}
					String curUrl = wapView.getWebView().getUrl();
					if (!StringUtils.isEmpty(curUrl)) {
						// The user-id query is appended to the current page address and stored in
						// url, which is then shared and also read by reloadTaskPage.
						url = curUrl + "?utype=1&appid=4&uid=" + KJApplicationInfo.nbsApi.getUserId();
					}
				} catch (Exception e) {
					// Any exception while reading the title or URL falls back to the default
					// title, and the share still goes ahead with url as it stands.
					pageTitle = getResources().getString(R.string.share_site_title);
				}

				ShareManager.getInstance().share(WebBookListActivity.this, null, null, true, url, pageTitle);
				ReadingService.reportShare();
			}
		});
		addRightPanel(true);
	}

	/**
	 * Each call makes a new horizontal LinearLayout holding one control, either the feedback text
	 * or the share button, placed centred vertically at the right of the title's right area.
	 */
	private void addRightPanel(boolean isHome) {
		panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		panelLayout = new LinearLayout(this);
		panelLayout.setGravity(Gravity.CENTER);
		panelLayout.setOrientation(LinearLayout.HORIZONTAL);
		panelLayout.removeAllViews();
		// The feedback text or the share button is added here.
		if (!isHome) {
			panelLayout.addView(feedbackText);
		} else {
			panelLayout.addView(shareButton);
		}
		this.addTitleRightView(panelLayout, panelParams);
	}

	private void showSwitchLayout() {
		// switchLayout becoming non-null also makes onBackKeyPressed always close the page.
		switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
		switchView = (SwitchView) findViewById(R.id.switch_view);
		switchLayout.setVisibility(View.VISIBLE);
		switchView.setOnSwitchClick(new SwitchView.SwitchListener() {
			@Override
			public void onClick(boolean isChecked) {
				// Checked loads buildPageUrl and unchecked loads buildSecondaryPageUrl, straight
				// into the web view without loadWithPending.
				String checkedUrl = KJApplicationInfo.nbsApi.buildPageUrl(WebBookListActivity.this);
				if (!isChecked) {
					checkedUrl = KJApplicationInfo.nbsApi.buildSecondaryPageUrl(WebBookListActivity.this);
				}
				wapView.getWebView().loadUrl(checkedUrl);
			}
		});
	}

	private void wrapWebView() {
		BackGestureFrameLayout container = new BackGestureFrameLayout(this);
		// The back gesture finishes only when pageTitle is null at wrap time. Otherwise it is
		// switched off, and back goes through the key and arrow handlers.
		if (pageTitle == null) {
			container.setBackGeastureListener(new BackGestureFrameLayout.BackGestureListener() {
				@Override
				public void onBackGesture() {
					finish();
				}
			});
		} else {
			container.setBackGeastureListener(null);
		}
		// A view can have only one parent, and addView throws IllegalStateException otherwise, so
		// the WapView is detached first.
		if (wapView.getParent() != null) {
			((ViewGroup) wapView.getParent()).removeView(wapView);
		}
		container.addView(wapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The gesture container replaces the whole content view.
		setContentView(container);
	}

	@Override
	public void showOptionsMenu() {
		ActionBarPopMenuImage menuImage = this.addActionBarImage(0, R.drawable.icon_menu);
		// The dropdown's item index picks the menu id here. The icons map 0 to backward, 1 to
		// forward and 2 to refresh.
		final int[] menuIds = new int[] { R.string.menu_fast_recharge, R.string.common_web_user_center, R.string.download_manager, R.string.common_web_tel };
		menuImage.setDropdownListScaleWidth(3.0f);
		menuImage.setMenuItems(menuIds, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 执行菜单点击动作
				WebBookListActivity.this.handleMenuItem(menuIds[which]);
			}
		});
		final int[] iconIds = new int[] { R.drawable.ctrl_menudialog_btn_back_selector, R.drawable.ctrl_menudialog_btn_forward_selector, R.drawable.ctrl_menudialog_header_btn_refresh };
		menuImage.setMenuIcons(
			iconIds, new IconMenuDialog.OnIconClickListener() {
				@Override
				public void onIconClick(DialogInterface dialog, View view, int which) {
					dialog.dismiss();
					switch (which) {
					case 0: {
						WebBookListActivity.this.handleMenuItem(R.string.common_web_backward);
					}
						break;
					case 1: {
						WebBookListActivity.this.handleMenuItem(R.string.common_web_forward);
					}
						break;
					case 2: {
						WebBookListActivity.this.handleMenuItem(R.string.common_web_refresh);
					}
						break;
					default:
						break;
					}
				}

			});
	}

	@Override
	public void onClick(final View view) {
		// The tapped view's id is treated as a menu item id and run 300 ms later, only while
		// clickEnabled is true.
		if (clickEnabled) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 执行菜单点击动作
					handleMenuItem(view.getId());
				}
			}, 300);
		}
	}

	/**
	 * WapView toolbar codes here are 1 back, 2 forward and 3 home. Refresh reloads the WebView
	 * directly, and any id not listed is ignored.
	 */
	private void handleMenuItem(int itemId) {
		if (itemId == R.string.common_web_backward) {
			wapView.onToolbarItemClick(1);
		} else if (itemId == R.string.common_web_forward) {
			wapView.onToolbarItemClick(2);
		} else if (itemId == R.string.common_web_refresh) {
			wapView.getWebView().reload();
		} else if (itemId == R.string.common_web_home) {
			wapView.onToolbarItemClick(3);
		} else if (itemId == R.string.common_back) {
			finish();
		} else if (itemId == R.string.menu_fast_recharge) {
			String url = KJApplicationInfo.nbsApi.buildPayWayUrl(this);
			OnlineBookStoreActivity.openBookStore(WebBookListActivity.this, url, null, null, R.string.recent_page_book_store);
		} else if (itemId == R.string.common_web_user_center) {
			String url = KJApplicationInfo.nbsApi.buildUserUrl(this);
			OnlineBookStoreActivity.openBookStore(WebBookListActivity.this, url, null, null, R.string.recent_page_book_store);
		} else if (itemId == R.string.download_manager) {
			Intent intent = new Intent(WebBookListActivity.this, DownloadActivity.class);
			if (intent != null) {
				startActivity(intent);
			}
		} else if (itemId == R.string.common_web_tel) {
			Dialog dialog = DialogHelper.showCustomServiceDialog(this);
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	@Override
	protected void onBackKeyPressed() {
		if (switchLayout != null) {
			closePage();
		} else {
			try {
				if (pageTitle != null && !wapView.getWebView().getUrl().contains("Home/Detail")) {
					closePage();
					return;
				}
				if (wapView.getWebView().getUrl().contains("User/Task")) // 当前页面是签到赚钱
				{
					closePage();
					return;
				}
			} catch (Exception e) {
				// 取不到当前地址时按普通返回处理
			}
			if (wapView.getWebView().canGoBack()) {
				wapView.onToolbarItemClick(1);
				reloadTaskPage();
			} else {
				closePage();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The static is reset so the next instance starts with plain back handling.
		pageTitle = null;
		if (wapView != null)
			wapView.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true keeps the base class from handling a back key already routed to
		// onBackKeyPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && pageTitle != null) {
			onBackKeyPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the task page reloads when the user returns after the new-user
		// flag was set.
		reloadTaskPage();
	}

	private void reloadTaskPage() {
		// Loads url again only when it contains "/User/Task" and the new-user flag is set, then
		// clears the flag, even if wapView is null. So it fires at most once per time the flag is
		// set.
		if (!StringUtils.isEmpty(url) && url.contains("/User/Task") && (SignManager.getInstance().newUser)) {
			if (wapView != null) {
				wapView.getWebView().loadUrl(url);
			}
			SignManager.getInstance().newUser = false;
		}
	}

}
