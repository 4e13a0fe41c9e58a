/*
 * Hosts a document reader screen: a FrameLayout that stacks three document views (paged text,
 * HTML, EPUB) under overlay bars and panels, all built in the constructor. It drives an
 * AndroidKJViewer, which it opens later on the supplied Handler. Viewer events reach
 * screenModeListener, which shows or hides the bars, picks the active document view and refreshes
 * the caption after a file opens or fails. Bar clicks usually enter full screen, then run
 * handleMenuClick after clickDelay, mapping action codes to viewer commands or FunListener
 * callbacks. The viewer, the weakly held Handler, openFileStatus, fileType and isOnlineBook are
 * shared by all these paths.
 */
package com.free.hot.os.android.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.DocumentEvent;
import com.free.hot.cache.DocumentEventAdapter;
import com.free.hot.cache.DocumentFailedEvent;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.cache.PdfDocument;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.TextDocument;
import com.free.hot.cache.TextLayout;
import com.free.hot.cache.ThemeListener;
import com.free.hot.core.cache.settings.PageSettings;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidTextDocumentRender;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.activity.BitmapHelper;
import com.free.hot.os.android.ui.activity.KRSettingActivity;
import com.free.hot.os.android.ui.uicontrols.BottomTipBar;
import com.free.hot.os.android.ui.uicontrols.CaptionBar2;
import com.free.hot.os.android.ui.uicontrols.FloatingPanel;
import com.free.hot.os.android.ui.uicontrols.KReaderBottomNew;
import com.free.hot.os.android.ui.uicontrols.KReaderSetShowMethod;
import com.free.hot.os.android.ui.uicontrols.OnBarClickListener;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.view.ChapterBuyView;
import com.free.hot.os.android.ui.view.LoadingFailView;
import com.free.hot.os.android.ui.view.ReadingSetBar;
import com.free.hot.os.android.ui.view.ReaderConfig;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.vicereading.PageRange;
import com.zalratec.app.reader.ReaderSettings;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.DensityUtils;
import com.zh.base.thread.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the touch listener of the speech overlay (speakSelectView), so onTouch below
 * handles that view's gestures, not the frame's own.
 */
public class AndroidKJFileViewFrame extends FrameLayout implements View.OnTouchListener {

	/**
	 * Field initialisers run after super() and before the constructor body, so the viewer already
	 * exists when initViews builds the views around it; it is given this frame as its host.
	 */
	protected AndroidKJViewer kjViewer = new AndroidKJViewer(this);
	protected AndroidKJFileView kjFileView;
	protected AndroidEpubView epubView;
	protected AndroidKJFileHtmlView htmlFileView;
	protected CaptionBar2 captionBar;
	private KReaderBottomNew readerBottomBar;
	protected BottomTipBar bottomTipBar;
	protected AndroidKJFileViewSearchFrame searchBar;
	protected FloatingPanel floatingPanel;
	protected ReadingSetBar readSetBar;
	protected LoadingFailView reloadView;
	protected ChapterBuyView quickView;
	private ReaderConfig speakSelectView;
	private WindowManager windowManager;
	private TextView tipView;
	private KReaderSetShowMethod showMethodView;
	private ProgressBar loadingBar;
	private FunListener funListener;
	private ReloadListener reloadListener;
	private String openFilePath = null;
	/**
	 * Milliseconds between a bar click, or entering full screen for search, and running the
	 * action, so the bars begin hiding before the action starts.
	 */
	private int clickDelay = 110;
	/**
	 * Direction of the last page turn made by dragging on the speech overlay; false after a
	 * backward turn, which makes ACTION_UP restart reading from the new page's last break.
	 */
	private boolean turnForward = true;

	private boolean pendingFullScreen = false;
	/**
	 * Set true by onOpenFileFailed and false by onChangeFile; while true, updateCaptionBar hides
	 * caption button 0.
	 */
	private boolean openFileStatus;
	private Context context;
	protected ViewFactory viewFactory;
	
	/**
	 * Held weakly so the frame does not keep the Handler alive; every post first checks get(), and
	 * when it returns null the work is dropped silently, so a click does nothing and the file is
	 * never opened.
	 */
	private WeakReference<Handler> handlerRef;
	
	/**
	 * Notified when the retry control of reloadView is tapped; the frame itself does no reloading.
	 */
	public static interface ReloadListener {
		
		void onReload();
		
	}
	
	/**
	 * Receives chapter navigation from onViewerCmd, progress changes from the bottom bar and
	 * several bar actions from handleMenuClick; it is installed with setOnFunListener.
	 */
	public static interface FunListener {

		/** 上一章通知 **/
		void onPrevChapter();
		/** 下一章通知 **/
		void onNextChapter();
		void onTopBarAction();
		void onMenuAction();
		void onBottomBarAction();
		void onFooterAction();
		void onDisplayAction();
		void onPageModeChange();
		/** 进度改变 **/
		void onProgressChange(int process, int max);
		/** 退出 **/
		void onCloseAction();
		
	}
	
	
	/**
	 * Supplies the four bars so subclasses can replace them; it is consulted only during
	 * construction, by the init methods.
	 */
	public static interface ViewFactory {
		
		BottomTipBar createBottomTipBar(Context context);
		CaptionBar2 createCaptionBar(Context context);
		KReaderBottomNew createReaderBottom(Context context);
		FloatingPanel createFloatingPanel(Context context);
		
	}
	
	
	public static class DefaultViewFactory implements ViewFactory {
		
		
		protected DefaultViewFactory() {
			
			
		}

		@Override
		public BottomTipBar createBottomTipBar(Context context) {
			
			return new BottomTipBar(context);
		}

		@Override
		public CaptionBar2 createCaptionBar(Context context) {
			
			return new CaptionBar2(context);
		}

		@Override
		public KReaderBottomNew createReaderBottom(Context context) {
			
			return new KReaderBottomNew(context);
		}

		@Override
		public FloatingPanel createFloatingPanel(Context context) {
			
			return new FloatingPanel(context);
		}
		
	}
	
	
	public AndroidKJFileViewFrame(Context context, Handler handler, String openFilePath) {
		this(context, handler, openFilePath, new DefaultViewFactory());

	}

	/**
	 * A null factory falls back to DefaultViewFactory. viewFactory, fileType and isOnlineBook must
	 * be set before initViews, because the bar builders use the factory and updateCaptionBar reads
	 * both flags. touchSlop is assigned after initViews, which is fine since only onTouch reads
	 * it, during later gestures.
	 */
	public AndroidKJFileViewFrame(Context context, Handler handler, String openFilePath, ViewFactory factory) {
		super(context);
		this.viewFactory = factory == null ? new DefaultViewFactory() : factory;
		this.handlerRef = new WeakReference<Handler>(handler);
		this.openFilePath = openFilePath;
		this.fileType = BookDataManager.getInstance().getFileType(openFilePath);
		// Only fileType 2 counts as an online book; every other value, including 3, leaves
		// isOnlineBook false.
		this.isOnlineBook = fileType == 2 ? true : false;
		initViews(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = configuration.getScaledTouchSlop();
	}
	
	public String getOpenFilePath() {
		return openFilePath;
	}

	public boolean getOpenFileStatus() {
		return openFileStatus;
	}

	public AndroidKJViewer getKJViewer() {
		return kjViewer;
	}

	public AndroidKJFileView getKJFileView() {
		return kjFileView;
	}

	public CaptionBar2 getCaptionBar() {
		return captionBar;
	}

	public ReadingSetBar getReadSetBar() {

		return readSetBar;
	}

	public AndroidKJFileViewSearchFrame getSearchBar() {
		return searchBar;
	}

	public KReaderBottomNew getReaderBottomNew() {
		return readerBottomBar;
	}

	public FloatingPanel getFloatingPanel() {
		return floatingPanel;
	}

	/**
	 * Reports INVISIBLE when no reload view exists.
	 */
	public int getReloadViewVisibily() {
		return reloadView != null ? reloadView.getVisibility() : INVISIBLE;
	}

	public ReaderConfig getSpeakSelectView() {

		return speakSelectView;
	}

	/**
	 * Assumes the frame was built with an Activity context; startViewer and setStatusBar make the
	 * same cast, and any other context throws ClassCastException.
	 */
	private final Activity getActivity() {
		return (Activity) getContext();
	}
	public void setOpenFileStatus(boolean status) {
		openFileStatus = status;
	}

	public void setReloadViewVisibility(int isVisibility) {
		// The failure view is re-skinned for the current day or night mode before its visibility
		// changes.
		reloadView.applyTheme(kjViewer.readingIsDaytimeMode());// 为重新建载视图更换皮肤
		if (reloadView != null)
			reloadView.setVisibility(isVisibility);
	}


	public void hideQuickView() {
		if (quickView != null) {
			quickView.setVisibility(View.GONE);
		}
	}

	public void showQuickView(int isVisibility, String curchapter, String price, String desc,
			boolean curchapterFee, boolean after,boolean istop, OnClickListener buylist, OnClickListener bookMarkList) {
		// The theme is applied before the view is shown and filled, so it appears in the current
		// mode; nothing happens when quickView is absent.
		if (quickView != null) {
			quickView.applyTheme();
			quickView.setVisibility(isVisibility);
			quickView.setChapterInfo(curchapter, price, desc, curchapterFee, after,istop, buylist,bookMarkList);
		}
	}

	public void refreshQuickView() {
		if (quickView != null) {
			quickView.refresh();
		}
	}

	public void setspeakSelectViewVisibility(int isVisibility) {
		if (speakSelectView != null) {
			speakSelectView.setVisibility(isVisibility);
		}
	}

	/**
	 * 打开查找文本对话框
	 */
	public void openSearchBar() {
		// Search is offered only for doc types 1 and 4, and for type 1 only outside selection
		// mode. If the viewer is not full screen yet, it is switched first and the search bar
		// opens clickDelay (110 ms) later on the Handler; with the Handler collected, the bar
		// never opens.
		if (kjViewer != null && searchBar != null) {
			int type = kjViewer.getDocType();
			if (type == 1 || type == 4) {
				if (!kjViewer.isSelectionMode() || type == 4) {
					if (!kjViewer.setting.isFullScreen()) {
						kjViewer.setFullScreen(true);
						Handler handler = handlerRef.get();
						if (handler != null)
							handler.postDelayed(new Runnable() {

								public void run() {
									searchBar.openForDocument(kjViewer);
								}
							}, clickDelay);
					} else {
						searchBar.openForDocument(kjViewer);
					}
				}
			}
		}
	}

	public boolean isReaderBottomShown() {
		// True only when the bottom bar exists and it and all its ancestors are visible, as
		// View.isShown checks.
		return readerBottomBar != null && readerBottomBar.isShown();
	}

	/**
	 * Needs readerBottomBar and captionBar to exist; initViews calls this only after both are
	 * built. Hiding plays the caption's hide animation, showing its show animation.
	 */
	public final void setControlsVisible(boolean visible) {
		if (!visible) {
			readerBottomBar.hide();
			captionBar.hideWithAnimation();
		} else {
			readerBottomBar.show();
			captionBar.showWithAnimation();
		}
		// With common.screenMode 2 the system status bar follows the controls through
		// setStatusBar; in any other mode the caption's top margin is reset to 0.
		if (KJApplicationInfo.setting != null && KJApplicationInfo.setting.common.screenMode == 2)
			setStatusBar(visible);
		else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) captionBar.getLayoutParams();
			layoutParams.topMargin = 0;
			captionBar.setLayoutParams(layoutParams);
		}
	}
	/*****
	 * 设置状态栏
	 */
	private void setStatusBar(boolean visible){
		// Showing pushes the caption down by the status bar height so it is not drawn under it;
		// hiding keeps the margin and only asks AndroidUtils to change full screen.
		if (visible) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) captionBar.getLayoutParams();
			layoutParams.topMargin = AndroidUtils.getStatusBarHeight(context);
			captionBar.setLayoutParams(layoutParams);
		}
		AndroidUtils.setFullScreen((Activity)context, visible);
	}
	public final void setShowMethodVisible(boolean visible) {
		// Hiding acts only when the panel is VISIBLE and also returns the viewer to full screen;
		// showing always plays the enter animation.
		if (!visible) {
			if (showMethodView.getVisibility() == VISIBLE) {
				kjViewer.setFullScreen(true);
				showMethodView.hide(R.anim.menu_exit);
			}
		} else {
			showMethodView.show(R.anim.menu_enter);
		}
	}

	public void startTipsTiming() {
		// Tip timing starts only for KOT or TXT documents while the caption's listen control is
		// visible and a global tips object exists.
		if (kjViewer != null && captionBar != null && captionBar.getListenIsVisible()
				&& (kjViewer.isFormat("KOT") || kjViewer.isFormat("TXT"))) {

			if (KJApplicationInfo.tips != null) {
				KJApplicationInfo.tips.startTiming();// 开始计时
			}
		}
	}

	public void setReadSetBarVisible(boolean visible) {
		if (!visible) {
			readSetBar.hide(R.anim.menu_exit);
		} else {
			readSetBar.show(R.anim.menu_enter);
		}
	}

	private final void setBottomTipVisible(boolean visible) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateWorkArea();
		}
	}

	@SuppressLint("NewApi")
	public void releaseResource() {
		DebugLog.debug("RESOURCE", "******AndroidKJFileViewFrame releaseResource");
		if (kjFileView != null) {
			kjFileView.setEnabled(false);
			if(Build.VERSION.SDK_INT>=19)
				kjFileView.cancelPendingInputEvents();
		}
		if (htmlFileView != null) {
			htmlFileView.setEnabled(false);
		}
		if (epubView != null) {
			epubView.setEnabled(false);
		}
		kjViewer.setActiveView(null);
		kjViewer.removeListener(screenModeListener);
		screenModeListener = null;
		removeTipView();
		kjFileView = null;
		htmlFileView = null;
		epubView = null;
		kjViewer.exit(true);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to both the search bar, for voice input, and the viewer; nothing
		// here filters by requestCode.
		searchBar.onVoiceResult(requestCode, resultCode, data);
		kjViewer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		int orientation = this.getResources().getConfiguration().orientation;
	}
	/**
	 * Initialises the viewer with the Activity, registers its receivers and sets a placeholder
	 * work area until onLayout gives the real size. Opening is deferred twice, first onto the
	 * decor view's message queue, then onto the supplied Handler, so init runs only after
	 * construction returns. Once init finishes, the loading bar is hidden, and a file that did not
	 * open leaves the viewer in full screen.
	 */
	private void startViewer(){
		kjViewer.initKJViewer(getActivity());
		kjViewer.registReceiver();
		kjViewer.initWorkArea(new Rect2(0, 0, DensityUtils.dpToPx(320), DensityUtils.dpToPx(480)));
		Handler handler = handlerRef.get();
		if(handler != null) {
				(((Activity) context).getWindow().getDecorView()).post(new Runnable() {
					
					@Override
					public void run() {
				
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								kjViewer.init(openFilePath);
								loadingBar.setVisibility(GONE);
								if (!kjViewer.isOpen())
									kjViewer.setFullScreen(true);
							}
						});
				
					}
				});
		}

	}
	/**
	 * Child order is z-order: views added later draw above earlier ones, so the three document
	 * views sit at the bottom and the guide, speech overlay and speech settings bar on top. In the
	 * LayoutParams, -1 means MATCH_PARENT and -2 WRAP_CONTENT.
	 */
	private void initViews(Context context) {
		this.context = context;
		epubView = new AndroidEpubView(context);
		epubView.setVisibility(GONE);
		addView(epubView, new FrameLayout.LayoutParams(-1, -1));

		htmlFileView = new AndroidKJFileHtmlView(context);
		htmlFileView.setVisibility(INVISIBLE);
		addView(htmlFileView, new FrameLayout.LayoutParams(-1, -1));

		kjFileView = new AndroidKJFileView(context);
		// On back: an open speech settings bar is closed and reading resumes; otherwise, if
		// reading is active, it is quit through the settings bar, and an open show-method panel is
		// closed.
		kjFileView.setKeyEvent(new AndroidKJFileView.OnBackListener() {

			@Override
			public void onBack() {
				if (readSetBar.getShowStatus()) {
					setReadSetBarVisible(false);
					if (kjViewer.mReadingHelper != null)
						kjViewer.mReadingHelper.resume();
				} else {
					if (kjViewer.mReadingHelper != null && kjViewer.mReadingHelper.isReading() && null != readSetBar) {

						readSetBar.closeReading(R.id.quit_reading);
					}
					if (showMethodView.getShowStatus()) {
						setShowMethodVisible(false);
					}
				}

			}
		});
		addView(kjFileView, new FrameLayout.LayoutParams(-1, -1));

		initReloadView(context);
		initCaptionBar(context);
		initQuickView(context);
		initReaderBottom(context);
		initBottomTipBar(context);
		initSearchBar(context);
		initFloatingPanel(context);
		initLoadingBar(context);

		initShowMethodView(context);

		//显示引导页
		showReaderGuide();

		// A viewer that starts in full screen starts with its bars hidden.
		if (kjViewer.setting.isFullScreen()) {
			setControlsVisible(false);
		}
		updateCaptionBar();
		if (KJApplicationInfo.tips != null) {
		}

		initSpeakSelectView();
		initReadSetBar(context);

		// The text view is made active last, so it stays the active view until updateActiveView
		// switches it.
		kjViewer.setActiveView(htmlFileView);
		kjViewer.setActiveView(kjFileView);

		// Registered before startViewer so the first open or failure event already reaches the
		// listener.
		kjViewer.addListener(screenModeListener);
		
		startViewer();

		if (KJApplicationInfo.tips != null) {
			KJApplicationInfo.tips.attach(this.context, this);
		}
		

	}

	protected void initLoadingBar(Context context) {
		loadingBar = new ProgressBar(context);
		loadingBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_loading));
		loadingBar.setVisibility(GONE);
		addView(loadingBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
	}

	protected void initShowMethodView(Context context) {

		showMethodView = new KReaderSetShowMethod(this.context, kjViewer);
		showMethodView.setVisibility(GONE);
		addView(showMethodView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
	}
	
	
	protected void showReaderGuide() {
		
		 // Shown only once: the flag is marked right after the guide is added. Any touch on the
		 // guide stops the centre image's animation, hides the guide and consumes the event, so
		 // nothing below sees that touch.
		 if (ReaderSettings.isFirstIntoGuide()) {

			final View guideView = LayoutInflater.from(context).inflate(R.layout.nv_reader_guide, null);
			guideView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					View centerImage = v.findViewWithTag("Center Image");
					if (centerImage != null) {
						centerImage.clearAnimation();
					}
					v.setVisibility(GONE);
					return true;
				}
			});

			addView(guideView, new FrameLayout.LayoutParams(-1, -1));// 首次加载阅读引导界面
			ReaderSettings.markGuideShown();

		}
		
	}

	protected void initFloatingPanel(Context context) {

		// floatingPanel starts INVISIBLE and is cleared again by resetFloatingPanel after each
		// file change or open failure.
		floatingPanel = viewFactory.createFloatingPanel(context);
		floatingPanel.setVisibility(INVISIBLE);
		addView(floatingPanel, new FrameLayout.LayoutParams(-1, -1));

	}

	protected void initSearchBar(Context context) {

		searchBar = new AndroidKJFileViewSearchFrame(context);
		searchBar.setVisibility(GONE);
		addView(searchBar, new FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM));
	}

	protected void initBottomTipBar(Context context) {

		bottomTipBar = viewFactory.createBottomTipBar(context);
		bottomTipBar.setVisibility(GONE);
		addView(bottomTipBar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
	}

	protected void initCaptionBar(Context context) {

		captionBar = viewFactory.createCaptionBar(context);
		captionBar.setVisibility(GONE);
		// Caption clicks go through captionListener, which may enter full screen before
		// handleMenuClick runs.
		captionBar.setOnEventListener(captionListener);
		addView(captionBar);
	}

	protected void initReloadView(Context context) {

		reloadView = new LoadingFailView(context);
		reloadView.setOnReloadClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reloading is left entirely to the listener; without one, the retry tap does
				// nothing.
				if (reloadListener != null) {
					reloadListener.onReload();
				}
			}
		});
		reloadView.setVisibility(INVISIBLE);
		addView(reloadView);
	}

	protected void initQuickView(Context context) {

		quickView = new ChapterBuyView(context, new ChapterBuyView.ChapterBuyListener() {

			@Override
			public void onAutoBuyChanged() {

				if (captionBar != null) {

					captionBar.refreshAutoBuyState();
				}
			}

			@Override
			public boolean checkDayTheme() {

				// Falls back to the day theme when no viewer exists.
				return kjViewer == null ? true : kjViewer.readingIsDaytimeMode();
			}

		});
		quickView.setVisibility(INVISIBLE);
		addView(quickView);
	}

	protected void initSpeakSelectView() {

		this.speakSelectView = new ReaderConfig(context);
		// This frame handles the overlay's touches in onTouch; setSelectSpeakViewOnTouchListener
		// can detach and reattach it.
		speakSelectView.setOnTouchListener(this);
		speakSelectView.setVisibility(View.GONE);
		addView(this.speakSelectView);
	}

	protected void initReadSetBar(Context context) {

		readSetBar = new ReadingSetBar(context);
		readSetBar.setVisibility(GONE);
		readSetBar.setOnEventListener(readSetListener);
		addView(readSetBar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
	}

	protected void initReaderBottom(Context context) {

		readerBottomBar = viewFactory.createReaderBottom(context);
		readerBottomBar.setVisibility(GONE);
		readerBottomBar.setOnEventListener(bottomListener);
		readerBottomBar.setViewer(kjViewer);
		addView(readerBottomBar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
	}

	/**
	 * For the current doc type, picks four groups of command ids in turn and turns each id into
	 * parallel id, icon and title lists. Ids 136 and 144 take their icon and title from paper mode
	 * and day/night mode, all others from BitmapHelper. The lists are cleared before each later
	 * group, so each group starts empty. The third group is built only for doc types other than 2
	 * and 3, and local KOT books get a longer set there.
	 */
	public void buildMenuItems() {
		int[] visibilityNodes = null;
		ArrayList<Integer> id = new ArrayList<Integer>();
		ArrayList<Integer> icon_draw = new ArrayList<Integer>();
		ArrayList<Integer> title_text = new ArrayList<Integer>();
		int index;
		switch (kjViewer.getDocType()) {
			case 2:
				visibilityNodes = new int[] { 133, 143, 119, 118, 111, 104 };
				if (kjViewer.viewerCmdIsEnable(139)) {
					addMenuItem(id, icon_draw, title_text, 139);
				}
				break;
			case 3:
				visibilityNodes = new int[] { 133, 119, 136, 174, 129, 176, 108, 130 };
	
				break;
			case 4:
				visibilityNodes = new int[] { 144, 133, 112, 143, 119, 118, 111 };
				break;
			default:
				// Default doc types pick between two first groups depending on whether viewer
				// command 140 is enabled.
				if (kjViewer.viewerCmdIsEnable(140)) {
					visibilityNodes = new int[] { 140, 133, 143, 119, 131, 101, 108, 111 };
				} else {
					visibilityNodes = new int[] { 144, 133, 112, 143, 119, 118, 108, 131 };
				}
				break;
		}
		for (index = 0; index < visibilityNodes.length; index++) {
			int node = visibilityNodes[index];
			switch (node) {
				case 136:
					// In paper mode id 136 offers drag mode; otherwise it offers page-turn mode.
					if (kjViewer.isPaperMode()) {
						id.add(Integer.valueOf(136));
						icon_draw.add(Integer.valueOf(R.drawable.icon_mode_pan));
						title_text.add(Integer.valueOf(R.string.drag_mode));
	
					} else {
						id.add(Integer.valueOf(136));
						icon_draw.add(Integer.valueOf(R.drawable.icon_mode_drag));
						title_text.add(Integer.valueOf(R.string.turn_page_mode));
					}
	
					break;
				case 144:
					// Id 144 offers the opposite of the current mode: in night mode it shows the
					// daytime icon and title, in day mode the night ones.
					if (!kjViewer.readingIsDaytimeMode()) {
						// 当前是夜间模式
						id.add(Integer.valueOf(144));
						icon_draw.add(Integer.valueOf(R.drawable.icon_daytim_mode));
						title_text.add(Integer.valueOf(R.string.menu_seting_daytime));
					} else {
	
						id.add(Integer.valueOf(144));
						icon_draw.add(Integer.valueOf(R.drawable.icon_night_mode));
						title_text.add(Integer.valueOf(R.string.menu_seting_night));
					}
					break;
				default:
					addMenuItem(id, icon_draw, title_text, visibilityNodes[index]);
			}
		}
	
		id.clear();
		icon_draw.clear();
		title_text.clear();
	
		switch (kjViewer.getDocType()) {
			case 2:
				visibilityNodes = new int[] { 174, 130, 141, 110 };
				break;
			case 3:
				visibilityNodes = new int[] { 104, 175, 141, 110 };
				break;
			case 4:
				visibilityNodes = new int[] { 104, 131, 141, 110 };
				break;
			default:
				if (isKotLocal()) {
					visibilityNodes = new int[] {  104, 101, 136, 130, 126, 141, 145 };
				} else {
					visibilityNodes = new int[] { 104, 101, 136, 130, 126, 141, 145 };
				}
				break;
		}
		for (int nodeIndex = 0; nodeIndex < visibilityNodes.length; nodeIndex++) {
			switch (visibilityNodes[nodeIndex]) {
				case 136:
					if (kjViewer.isPaperMode()) {
						id.add(Integer.valueOf(136));
						icon_draw.add(Integer.valueOf(R.drawable.icon_mode_pan));
						title_text.add(Integer.valueOf(R.string.drag_mode));
	
					} else {
						id.add(Integer.valueOf(136));
						icon_draw.add(Integer.valueOf(R.drawable.icon_mode_drag));
						title_text.add(Integer.valueOf(R.string.turn_page_mode));
					}
	
					break;
				default:
	
					addMenuItem(id, icon_draw, title_text, visibilityNodes[nodeIndex]);
	
					break;
			}
		}
	
		if ((kjViewer.getDocType() != 3) && (kjViewer.getDocType() != 2)) {
			id.clear();
			icon_draw.clear();
			title_text.clear();
	
			if (isKotLocal()) {
				visibilityNodes = new int[] { 163, 164, 153, 154, 100, 156, 160 };
			} else {
				visibilityNodes = new int[] { 163, 164, 156 };
			}
			for (int nodeIndex = 0; nodeIndex < visibilityNodes.length; nodeIndex++) {
				addMenuItem(id, icon_draw, title_text, visibilityNodes[nodeIndex]);
			}
		}
	
		id.clear();
		icon_draw.clear();
		title_text.clear();
		switch (kjViewer.getDocType()) {
			case 2:
				visibilityNodes = new int[] { 112, 151, 152, 103, 147, 146 };
				break;
			case 3:
				visibilityNodes = new int[] { 151, 103, 137, 147, 146 };
	
				break;
			case 4:
				visibilityNodes = new int[] { 152, 147, 146 };
				break;
			default:
				visibilityNodes = new int[] { 151, 152, 142, 103, 147, 146, 110, 168 };
				break;
		}
	
		for (index = 0; index < visibilityNodes.length; index++) {
			addMenuItem(id, icon_draw, title_text, visibilityNodes[index]);
		}
	}

	/**
	 * Appends one entry to each of the three parallel lists, so they stay the same length and line
	 * up index for index.
	 */
	private void addMenuItem(List<Integer> idList, List<Integer> iconList, List<Integer> titleList, int id) {
		idList.add(id);
		iconList.add(BitmapHelper.getIconRes(id));
		titleList.add(BitmapHelper.getTitleRes(id));
	}

	public void updateWorkArea() {
		if (kjViewer != null) {
			// Uses the frame's current size; before the first layout both are 0, which gives an
			// empty work area.
			Rect2 workArea = new Rect2(0, 0, getWidth(), getHeight());
			kjViewer.initWorkArea(workArea);
		}
	}

	private void updateCaptionBar() {
		// Runs only on the main thread and only while the caption bar is visible; otherwise
		// nothing changes. Branches are tested in order: online book, KOT, CHM, doc type 4 or 2,
		// then 3. Each sets caption button visibility, the drop list variant and the bottom bar's
		// book type. Example: a KOT book with fileType 3 hides button 31 and gets bottom type 5;
		// any other KOT gets type 1.
		if (Looper.getMainLooper().equals(Looper.myLooper()) && captionBar.getVisibility() == View.VISIBLE) {
			captionBar.hideMenu(R.anim.kr_new_fade_out);
			if(isOnlineBook) {
				captionBar.setButtonVisibility(5, View.VISIBLE);
				captionBar.setButtonVisibility(10, View.VISIBLE);
				captionBar.setButtonVisibility(3, View.GONE);
				captionBar.setButtonVisibility(0, View.VISIBLE);
				captionBar.setButtonVisibility(31, View.VISIBLE);
				captionBar.setPrcent(null);
				captionBar.setDropList(2);
				readerBottomBar.setShowBookType(2);
				// The viewer's isOnlineBook flag is set true for both online books and KOT
				// documents.
				kjViewer.isOnlineBook = true;
			} else if (kjViewer.isFormat("KOT")) {
				kjViewer.isOnlineBook = true;
				captionBar.setButtonVisibility(10, View.VISIBLE);
				captionBar.setButtonVisibility(3, View.VISIBLE);
				captionBar.setButtonVisibility(0, View.VISIBLE);
				captionBar.setButtonVisibility(5, View.VISIBLE);
				captionBar.setPrcent(null);
				captionBar.setDropList(1);
				if(fileType==3){
					captionBar.setButtonVisibility(31, View.GONE);
					readerBottomBar.setShowBookType(5);
				} else {
					captionBar.setButtonVisibility(31, View.VISIBLE);
					readerBottomBar.setShowBookType(1);
				}
				
			} else if (kjViewer.isFormat("CHM")) {

				captionBar.setButtonVisibility(3, View.GONE);
				captionBar.setButtonVisibility(5, View.VISIBLE);
				captionBar.setButtonVisibility(10, View.VISIBLE);
				captionBar.setButtonVisibility(31, View.GONE);
				captionBar.setPrcent(null);
				captionBar.setDropList(3);
				readerBottomBar.setShowBookType(3);
			} else if ((kjViewer.getDocType() == 4) || (kjViewer.getDocType() == 2)) {

				captionBar.setButtonVisibility(3, View.GONE);
				captionBar.setButtonVisibility(5, View.VISIBLE);
				captionBar.setButtonVisibility(10, View.VISIBLE);
				captionBar.setButtonVisibility(31, View.GONE);
				
				captionBar.setPrcent(null);
				captionBar.setDropList(3);
				readerBottomBar.setShowBookType(3);
			} else if (kjViewer.getDocType() == 3) {
				
				captionBar.setButtonVisibility(3, View.GONE);
				// Position text is read only from an open document; an empty string leaves button
				// 10 and the percentage as they were.
				String pint = kjViewer.isOpen() ? kjViewer.doc.getPositionInfo() : "";
				captionBar.setButtonVisibility(5, View.VISIBLE);
				captionBar.setButtonVisibility(31, View.VISIBLE);
				if (!StringUtils.isEmpty(pint)) {
					captionBar.setButtonVisibility(10, View.VISIBLE);
					captionBar.setPrcent(pint);
				}
				captionBar.setDropList(4);
				readerBottomBar.setShowBookType(4);
			} else  {
				// Default doc types with command 140 enabled keep the caption as it is.
				if (kjViewer.viewerCmdIsEnable(140) || kjViewer.isFormat("KOT")) {
					
					
				} else {
					captionBar.setButtonVisibility(3, View.GONE);
					captionBar.setButtonVisibility(5, View.VISIBLE);
					if(kjViewer.isFormat("TXT"))
						captionBar.setButtonVisibility(0, View.VISIBLE);
					captionBar.setButtonVisibility(10, View.VISIBLE);
					captionBar.setButtonVisibility(31, View.GONE);
					captionBar.setPrcent(null);
					captionBar.setDropList(2);
					readerBottomBar.setShowBookType(2);
				}
			}
			// After an open failure button 0 is hidden; otherwise a type 1 document whose fileType
			// is not 3 shows button 31.
			if(openFileStatus){
				captionBar.setButtonVisibility(0, View.GONE);
			}else{
				if(kjViewer.getDocType() == 1  &&fileType != 3)
					captionBar.setButtonVisibility(31, View.VISIBLE);
			}
		}
 
	}

	public void updateActiveView() {
		
		// Chooses which of the three document views is shown and active. Doc type 4 always uses
		// EPUB. While HTML is visible, the text view takes over unless the doc is type 2 outside
		// text mode. Otherwise a type 2 doc outside text mode switches to HTML, and a visible EPUB
		// view swaps back to text. Example: HTML visible and a type 1 doc makes text VISIBLE and
		// active, HTML INVISIBLE, EPUB GONE. After switching to EPUB or HTML outside full screen,
		// viewer command 120 is sent.
		boolean isHtml = (htmlFileView != null && htmlFileView.getVisibility() == View.VISIBLE);
		int docType = kjViewer.getDocType();
		PageSettings pages = kjViewer.setting.html;

		if (docType == 4) {

			epubView.setVisibility(View.VISIBLE);
			kjFileView.setVisibility(View.GONE);
			htmlFileView.setVisibility(View.INVISIBLE);
			hideTipView();
			kjViewer.setActiveView(epubView);
			if (!kjViewer.setting.isFullScreen()) {
				kjViewer.onViewerCmd(120);
			} 
		}  else if (isHtml) {

			if (docType != 2 || pages.textMode) {

				kjFileView.setVisibility(View.VISIBLE);
				htmlFileView.setVisibility(View.INVISIBLE);
				epubView.setVisibility(View.GONE);
				hideTipView();
				kjViewer.setActiveView(kjFileView);
			}
		} else {

			if (docType == 2 && !pages.textMode) {
				htmlFileView.setVisibility(View.VISIBLE);
				kjFileView.setVisibility(View.INVISIBLE);
				epubView.setVisibility(View.GONE);
				hideTipView();
				kjViewer.setActiveView(htmlFileView);
				if (!kjViewer.setting.isFullScreen()) {
					kjViewer.onViewerCmd(120);
				}
			} else if (epubView.getVisibility() == View.VISIBLE) {
				kjFileView.setVisibility(View.VISIBLE);
				epubView.setVisibility(View.GONE);
				hideTipView();
				kjViewer.setActiveView(kjFileView);
			}
		}
	}


	/**
	 * 处理菜单点击行为
	 * 
	 * @param view
	 * @param action
	 */
	private void handleMenuClick(View view, int action) {

		// Runs on the Handler after clickDelay, called from either bar listener. Most viewer
		// commands are skipped once kjFileView is null, as after releaseResource. Action 10 also
		// reports onPageModeChange, and action 11 passes the new day/night state to the bottom bar
		// after the viewer toggles it.
		switch (action) {
			case 0:// 语音播放
				if (kjFileView != null)
					kjViewer.onViewerCmd(171);
				break;
			case 1:
				funListener.onCloseAction();
				Log.i("testBack", "AndroidKJFileViewFrame=onClick=");
				break;
			case 2:
				quitReaderAction();
				ReadingService.reportQuit();
				break;
			case 3:
				if (kjFileView != null) {
					kjViewer.onViewerCmd(173);
				}
				break;
			case 4:
				Analytics.getInstance().trackReaderHandle("章节目录");
				if (kjFileView != null) {
					kjViewer.onViewerCmd(111);
				}
				ReadingService.reportCatalogOpen();
				break;
			case 5:
				captionBar.toggleMenu();
				break;
			case 6:
				if (kjFileView != null)
					kjViewer.onViewerCmd(101);
				break;
			case 7:
				if (null != funListener)
					funListener.onMenuAction();
				break;
			case 8:
				if (kjFileView != null)
					kjViewer.onViewerCmd(154);
				break;
			case 9:
				if (kjFileView != null)
					kjViewer.onViewerCmd(141);
				break;
			case 10:// 添加书签
				if (kjFileView != null)
					kjViewer.onViewerCmd(104);
				if (null != funListener)
					funListener.onPageModeChange();
				break;
			case 11:// 日夜模式切换
				if (kjFileView != null) {
					kjViewer.onViewerCmd(144);
					readerBottomBar.setnightModel(kjViewer.readingIsDaytimeMode());
					Analytics.getInstance().trackReaderHandle("夜间模式" + kjViewer.readingIsDaytimeMode());
				}
				break;
			case 13:// 下一章
				kjViewer.onViewerCmd(121);
				break;
			case 14:// 上一章
				// KOT documents use command 175 for the previous chapter, other formats 122;
				// onViewerCmd handles both the same way.
				if (kjViewer.isFormat("KOT")) {
					kjViewer.onViewerCmd(175);
				} else {
					kjViewer.onViewerCmd(122);
				}
	
				break;
			case 15:// 字体设置
				Analytics.getInstance().trackReaderHandle("字体设置");
				readerBottomBar.showFontPanel();
				break;
			case 16:// 亮度设置
				Analytics.getInstance().trackReaderHandle("亮度主题");
				readerBottomBar.showThemePanel();
				break;
			case 17:// 更多设置
				// The settings screen gets the viewer through a static field set before it starts;
				// the Activity receives its result with request code 174.
				KRSettingActivity.viewer = kjViewer;
				getActivity().startActivityForResult(new Intent(context, KRSettingActivity.class), 174);
				break;
			case 18:
				if (kjFileView != null)
					kjViewer.onViewerCmd(109);
				break;
			case 19:
				kjViewer.onViewerCmd(119);
				break;
			case 20:// 弹出设置框
				setShowMethodVisible(true);
				break;
			case 21:// 显示内部文件
				if (kjFileView != null)
					kjViewer.onViewerCmd(130);
				break;
			case 31:
				if (kjFileView != null)
					kjViewer.onViewerCmd(108);
				break;
			case 101:
				if (null != funListener)
					funListener.onTopBarAction();
				break;
			case 103:
				if (null != funListener)
					funListener.onFooterAction();
				break;
			case 104:
				if (null != funListener)
					funListener.onDisplayAction();
				break;
			case 105:
				if (null != funListener)
					funListener.onBottomBarAction();
				break;
			default:
				break;
		}
	}

	private void sendCloseCommandOrQuit() {
		// Quitting from the menu always ends in viewer command 161.
		kjViewer.onViewerCmd(161);
	}

	private void quitReaderAction() {

		sendCloseCommandOrQuit();
	}

	/**
	 * 显示文字
	 * 
	 * @param text
	 */
	public void showBottomText(String text, int duration) {
		// Shows the text through the bottom bar's toast, only when the bar exists.
		if (readerBottomBar != null)
			readerBottomBar.showToast(text);
	}
	
	private void hideTipView() {
		removeTipView();
	}

	private void removeTipView() {
		// The reference is cleared after removal, so repeated calls do nothing.
		if (tipView != null) {
			windowManager.removeView(tipView);
			tipView = null;
		}
	}

	public boolean onViewerCmd(int cmd) {
		// Handles only three frame-level commands: next and previous chapter are passed to
		// FunListener when one is set, and 162 checks the chapter cache. Returns true only from
		// 162 when requestChapterContent does; every other command returns false.
		boolean flag=false;
		switch (cmd) {

			case 121:// 下一章
				Logger.logInfo("AndroidKJFileViewFrame=onViewerCmd=下一章节=");
				if(null != funListener)
					 funListener.onNextChapter();
				break;
			case 122:// 上一章
			case 175:// 上一章
				Logger.logInfo("AndroidKJFileViewFrame=onViewerCmd=上一章节=");
				if(null != funListener)
					 funListener.onPrevChapter();
				break;
			case 162:
				flag = requestChapterContent();
				break;
			default:
				break;
		}
		return flag;
	}

	/**
	 * 自动显示底部章节提示信息
	 */
	public final boolean requestChapterContent() {
		// Only KOT documents are checked: CacheFiles looks up the current chapter for the
		// signed-in user and fills the two-slot count array, and the result goes into
		// setting.chapterCache. A cached chapter updates the bottom tip bar and schedules a check
		// 3000 ms later. If count[1] is 0 for a book that is not online, the next chapter is
		// downloaded automatically, or false is returned when the handle has no BookResult. Other
		// formats mark the cache unchecked and return false.
		boolean result = true;
		
		if (kjViewer.isFormat("KOT")) {
			DocumentHandle handle = (DocumentHandle) ((TextDocument) kjViewer.doc).getBookInfo();
			BookCollectItem item = handle.getCollectItem();
			int chapterIndex = handle.getChapterIndex();
			String userId = KJApplicationInfo.nbsApi.getUserId();
			int[] count = new int[2];
			boolean ret = CacheFiles.checkChapterCache(getContext(), userId, item.bookId, item.sourceId, chapterIndex,
					count);
			kjViewer.setting.chapterCache.cached = ret;
			kjViewer.setting.chapterCache.checked = true;
			if (ret) {
				bottomTipBar.setCurChapter(chapterIndex);

				bottomTipBar.setCacheCount(count[0], count[1]);

				if(!bottomTipBar.isShown())
					setBottomTipVisible(true);
				Handler handler = handlerRef.get();
				if (handler != null)
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (bottomTipBar.isShown()) {
								setBottomTipVisible(false);
							}

						}
					}, 3000);
				if (count[1] == 0 && !isOnlineBook) {
					
					BookResult result1 = handle.getBookResult();
					if (result1 == null) {
						return false;
					}

					BookActionHelper helper = new BookActionHelper(getContext());
					helper.autoDownloadNext(chapterIndex, result1, item);
				}
			}
			result = ret;
		} else {
			kjViewer.setting.chapterCache.checked = false;
			result = false;
		}
		return result;
	}

	/**
	 * Local KOT means an open document whose format is KOT in any letter case, on a book not
	 * marked online.
	 */
	private boolean isKotLocal() {
		boolean isLocal = kjViewer.isOpen()
				&& "KOT".equalsIgnoreCase((String) kjViewer.doc.getFormat())
				&& !isOnlineBook;
		return isLocal;
	}

	/**
	 * Raw screen Y of the ACTION_DOWN that started the current gesture.
	 */
	private int touchStartY;
	/**
	 * Limits a drag to one page turn per gesture; reset on ACTION_DOWN.
	 */
	private boolean pageTurned;

	/**
	 * A tap, with no move past touchSlop, toggles the speech settings bar and pauses or resumes
	 * reading with it. A vertical drag past touchSlop shows a guide line, pauses reading and
	 * remembers the reading item under the finger, turning the page once when the finger goes
	 * above the first line or below the last. Releasing after a drag restarts reading from that
	 * item, from the last break of a page turned backwards, or from 0. Every event is consumed and
	 * the overlay redrawn.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		int y;
		PageRange range;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastReadingItem = null;
				pageTurned = false;
				touchStartY = (int) event.getRawY();
	
				break;
			case MotionEvent.ACTION_MOVE:
				y = (int) event.getRawY();
				// Example: with touchSlop 24, a down at raw Y 500 and a move to 530 gives 30 > 24,
				// so the drag branch runs; a move to 515 gives 15 and does nothing.
				int ys = Math.abs(y - touchStartY);
				if (ys > touchSlop) {
					kjViewer.calcLinePos();
					int xx = (int) event.getX();
					speakSelectView.setShowLineState(true);
					speakSelectView.setDrawLineY(event.getY());
					if (kjViewer.mReadingHelper != null) {
						kjViewer.mReadingHelper.pause();
						range = kjViewer.mReadingHelper.findItemAt(xx, y);
						if (null != range) {
	
							lastReadingItem = range;
						}
						TextLayout layout = ((TextDocument) kjViewer.doc).getPageLayout();
						if (layout != null) {
							// Crossing above the first line forgets the remembered item, since it
							// belonged to the page being left.
							if (y < layout.firstLineY) {
								Logger.logInfo("AndroidKJFileViewFrame===上一页");
								lastReadingItem = null;
								if (!pageTurned) {
									turnForward = false;
									kjViewer.onViewerCmd(117);// 上一页
									pageTurned = true;
								}
							}
							if (y > layout.lastLineY) {
								Logger.logInfo("AndroidKJFileViewFrame===下一页");
								lastReadingItem = null;
								if (!pageTurned) {
									turnForward = true;
									kjViewer.onViewerCmd(116);// 下一页
									pageTurned = true;
								}
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The line state is set only by a drag past touchSlop, so its absence means the
				// gesture was a tap.
				if (!speakSelectView.getShowLineState()) {
					if (readSetBar.getShowStatus()) {
						setReadSetBarVisible(false);
						if (kjViewer.mReadingHelper != null) {
							kjViewer.mReadingHelper.resume();
							readSetBar.setPauseState(false);
						}
					} else {
						setReadSetBarVisible(true);
						if (kjViewer.mReadingHelper != null) {
							kjViewer.mReadingHelper.pause();
							readSetBar.setPauseState(true);
						}
					}
	
				} else {
					// 当前是点击播放状态
					speakSelectView.setShowLineState(false);
					y = (int) event.getRawY();
					ys = Math.abs(y - touchStartY);
	
					if (ys > touchSlop) {
						if (kjViewer.mReadingHelper != null) {
							// pos stays 0 when no item was remembered and the last turn was
							// forward; the start item is then cleared before startReading gets 0.
							int pos = 0;
							if (lastReadingItem != null) {
								pos = lastReadingItem.getPosition();
								kjViewer.mReadingHelper.setStartItem(lastReadingItem);
							} else if (!turnForward) {
								// After a backward turn, reading resumes from the last page break
								// of the newly shown page; with no breaks, pos stays 0.
								List<PageRange> ranges = ((TextDocument) kjViewer.doc).getPageLayout().buildPageBreaks();
								if (ranges.size() > 0) {
									PageRange range2 = ranges.get(ranges.size() - 1);
									pos = range2.getPosition();
									kjViewer.mReadingHelper.setStartItem(range2);
								}
							}
							kjViewer.mReadingHelper.stopReading();
							if (pos == 0)
								kjViewer.mReadingHelper.setStartItem((PageRange) null);
							kjViewer.mReadingHelper.startReading((TextDocument) kjViewer.doc, pos);
						}
					}
				}
				break;
		}
		speakSelectView.invalidate();
		return true;
	}

	public void setSelectSpeakViewOnTouchListener(boolean enabled) {

		// Disabling also hides the guide line and redraws, so no stale line stays on screen.
		if (speakSelectView != null) {
			if (enabled) {
				speakSelectView.setOnTouchListener(this);
			} else {
				speakSelectView.setOnTouchListener(null);
				speakSelectView.setShowLineState(false);
				speakSelectView.invalidate();
			}
		}
	}


	/**
	 * Assigned during field initialisation, before the constructor body, so initViews can register
	 * it; releaseResource unregisters it and sets it to null.
	 */
	protected ThemeListener screenModeListener = new DocumentEventAdapter() {
		// 全屏模式改变事件

		@Override
		public void onChangeScreenMode(DocumentEvent event) {
			// Entering full screen always hides something: an open show-method panel is closed
			// when neither the font nor the theme panel is open, otherwise the bars are hidden.
			// Leaving full screen closes an open font, theme or show-method panel instead of
			// showing the bars; the bars appear only when none is open. The caption is then
			// refreshed and tip timing started.
			Logger.logInfo("AndroidKJFileViewFrame==onChangeScreenMode=isShown=" + bottomTipBar.isShown());
			if (bottomTipBar.isShown())
				setBottomTipVisible(false);
			Logger.logInfo("AndroidKJFileViewFrame==onChangeScreenMode=isFullScreenMode=" + kjViewer.setting.isFullScreen());
			if (kjViewer.setting.isFullScreen()) {
				if (null != readerBottomBar && readerBottomBar.isFontPanelShown())
					setControlsVisible(false);// 隐藏字体设置视图
				else if (null != readerBottomBar && readerBottomBar.isThemePanelShown())
					setControlsVisible(false);
				else if (null != showMethodView && showMethodView.getVisibility() == View.VISIBLE)
					setShowMethodVisible(false);
				else
					setControlsVisible(false);
			} else {

				if (null != readerBottomBar && readerBottomBar.isFontPanelShown()) {
					Logger.logInfo("AndroidKJFileViewFrame==onChangeScreenMode=10=");
					setControlsVisible(false);
				} else if (null != readerBottomBar && readerBottomBar.isThemePanelShown()) {
					Logger.logInfo("AndroidKJFileViewFrame==onChangeScreenMode=11=");
					setControlsVisible(false);
				} else if (null != showMethodView && showMethodView.getVisibility() == View.VISIBLE) {
					Logger.logInfo("AndroidKJFileViewFrame==onChangeScreenMode=12=");
					setShowMethodVisible(false);
				} else {
					Logger.logInfo("AndroidKJFileViewFrame==onChangeScreenMode=13=");
					setControlsVisible(true);
				}

				Logger.logInfo("AndroidKJFileViewFrame==onChangeScreenMode=14=");
				updateCaptionBar();
				startTipsTiming();

			}
		}

		@Override
		public void onChangeInfo(DocumentEvent event) {

		}

		@Override
		public void onChangeBatteryInfo(DocumentEvent event) {

			// Battery changes redraw the page only while the viewer is full screen.
			if (kjViewer.setting.isFullScreen())
				kjViewer.refresh(false, null);
		}

		@Override
		public void onOpenFileFailed(DocumentFailedEvent event) {
			// The failure is marked before the caption refresh, so updateCaptionBar hides button
			// 0. With no network a generic toast is shown; otherwise the stored reason is shown
			// only when its bookId matches the book being read, and the timeout message is also
			// reported to ReadingService. The floating panel and active view are then reset.
			openFileStatus = true;

			if (!NetworkChecker.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.tips_network_unavailable, Toast.LENGTH_SHORT).show();
			} else {
				if (KJApplicationInfo.openFailedReason != null && KJApplicationInfo.openFailedReason.message != null && KJApplicationInfo.readBookId == KJApplicationInfo.openFailedReason.bookId) {
					if (KJApplicationInfo.openFailedReason.message.equals("请求超时")) {
						ReadingService.reportTimeout();
					}
					Toast.makeText(context, KJApplicationInfo.openFailedReason.message, Toast.LENGTH_SHORT).show();
				}
			}
			updateCaptionBar();
			resetFloatingPanel();
			updateActiveView();
		}

		@Override
		public void onChangeFile(DocumentEvent event) {
			// Clears the failure flag before refreshing the caption. While TextDocument.sTurning
			// is set, a text document reloads and keeps its position.
			openFileStatus = false;
			updateCaptionBar();
			resetFloatingPanel();
			updateActiveView();
			if (TextDocument.sTurning && kjViewer != null && kjViewer.doc != null && kjViewer.doc instanceof TextDocument) {
				((TextDocument) kjViewer.doc).setKeepPosition(true);
				kjViewer.doc.reload();
			}

		}

		// Empties and hides the floating panel; in selection mode with an open document, the
		// document's tool is reset too, through a TextDocument cast.
		private void resetFloatingPanel() {

			floatingPanel.clear();
			floatingPanel.setVisibility(View.INVISIBLE);
			if (kjViewer.isSelectionMode() && kjViewer.doc != null)
				((TextDocument) kjViewer.doc).resetTool();
		}

		@Override
		public void onQuickAdjustment(QuickAdjustEvent event) {
			// A finished event removes the tip view; otherwise the type picks the adjustment. Type
			// 1 sets brightness and shows it as a percentage, type 3 zooms PDF documents (doc type
			// 3) by value/100, so 150 gives 1.5, and type 4 only shows its value as a percentage.
			// Each value is unboxed from Integer, so any other value type throws
			// ClassCastException.
			if (event != null) {
				if (event.isFinished())
					hideTipView();
				else {
					switch (event.type) {

						case 1: {
							int brightness = (Integer) event.value;
							kjViewer.setBrightness(brightness);
							showBottomText(Integer.toString(brightness) + "%", event.duration);
							break;
						}

						case 2: {
							int trigger = (Integer) event.value;
							showBottomText(Integer.toString(trigger) + "P", event.duration);
							// Type 2 is the font size (QuickAdjustEvent); it is set, then a theme
							// event re-lays out the page with it.
							kjViewer.setting.txtTheme.font.size = trigger;
							kjViewer.fireChangeThemeEvent(event);
							break;
						}

						case 3: {
							int trigger = (Integer) event.value;
							switch (kjViewer.getDocType()) {
								case 3:
									((PdfDocument) kjViewer.doc).setZoom(trigger / 100.0F);
									break;
								default:
									break;
							}
							break;
						}

						case 4: {
							int trigger = (Integer) event.value;
							showBottomText(Integer.toString(trigger) + "%", event.duration);
							break;
						}

						default:
							break;
					}
				}

			}
		}
	};

	protected OnBarClickListener captionListener = new OnBarClickListener() {

		@Override
		public boolean onBarClick(final View view, final int action) {
			// Clicks are ignored while JsBridge reports busy. Every action except 5 (toggle
			// menu) first enters full screen, and the action itself runs after clickDelay so the
			// controls begin hiding first.
			if (!JsBridge.isBusy()) {
				if (action != 5) {
					kjViewer.setFullScreen(true);
				}
				Handler handler = handlerRef.get();
				if (handler != null)
					handler.postDelayed(new Runnable() {

						public void run() {
							handleMenuClick(view, action);
						}
					}, clickDelay);
			}

			return true;
		}
	};

	/**
	 * Speech settings callbacks; every voice change, and a timer choice, clears the bar's pause
	 * state before passing the setting to the reading helper.
	 */
	protected ReadingSetBar.OnEventListener readSetListener = new ReadingSetBar.OnEventListener() {

		@Override
		public boolean onVoiceSelected(int voiceId) {
			// Quitting stops speech; a voiceId of 0 only resumes reading that is paused.
			if (voiceId == R.id.quit_reading) {
				if (kjViewer != null)
					kjViewer.stopSpeaking(false);
			} else if (voiceId == R.id.rb_voice_online) {
				if (kjViewer.mReadingHelper != null) {
					readSetBar.setPauseState(false);
					kjViewer.mReadingHelper.setCloudVoice("cloud", "jiansheng");
				}

			} else if (voiceId == R.id.rb_voice_woman) {
				if (kjViewer.mReadingHelper != null) {
					readSetBar.setPauseState(false);
					kjViewer.mReadingHelper.setLocalVoice("local", "xiaoyan");
				}
			} else if (voiceId == R.id.rb_voice_boy) {
				if (kjViewer.mReadingHelper != null) {
					readSetBar.setPauseState(false);
					kjViewer.mReadingHelper.setLocalVoice("local", "xiaochun");
				}
			} else if (voiceId == 0) {
				if (kjViewer.mReadingHelper != null && kjViewer.mReadingHelper.isPaused()) {
					kjViewer.mReadingHelper.resume();
				}
			}

			return true;
		}

		@Override
		public void onTimerSelected(int minutes) {

			readSetBar.setPauseState(false);
			if (kjViewer.mReadingHelper != null)
				kjViewer.mReadingHelper.setTimer(String.valueOf(minutes));
		}

		@Override
		public void onVoiceChanged(String voiceName) {
			if (kjViewer.mReadingHelper != null) {
				readSetBar.setPauseState(false);
				kjViewer.mReadingHelper.setLocalVoice("local", voiceName);
			}

		}

		@Override
		public void onNetworkChecked() {
			if (kjViewer.mReadingHelper != null) {
				kjViewer.mReadingHelper.pause();
			}
		}

		@Override
		public void onDismissed() {
			// Once the bar is dismissed, this frame takes the overlay's touches again.
			setSelectSpeakViewOnTouchListener(true);
		}
	};
	/**
	 * Unlike captionListener, actions 11, 12, 13, 14, 15 and 16 keep the current screen mode, so
	 * they run over visible bars; every other action enters full screen first. Clicks are dropped
	 * while JsBridge is busy or when the Handler is gone.
	 */
	protected OnBarClickListener bottomListener = new OnBarClickListener() {

		@Override
		public boolean onBarClick(final View view, final int action) {
			if (!JsBridge.isBusy()) {
				if (action != 11 && action != 12 && action != 14 && action != 13 && action != 15
						&& action != 16) {
					kjViewer.setFullScreen(true);
				}
				Handler handler = handlerRef.get();
				if (handler != null)
					handler.postDelayed(new Runnable() {

						public void run() {
							handleMenuClick(view, action);
						}
					}, clickDelay);

			}
			return true;
		}
	};

	/**
	 * Scaled touch slop from ViewConfiguration, assigned at the end of the constructor.
	 */
	private int touchSlop;
	/**
	 * Reading item under the finger during the current drag, or null.
	 */
	private PageRange lastReadingItem;
	/**
	 * Looked up from BookDataManager for openFilePath in the constructor; package-private.
	 */
	int fileType;
	private boolean isOnlineBook;

	private int tipDelay = 2000;
	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the frame.
	 */
	private Handler handler = new Handler();
	private Runnable removeTipRunnable = new Runnable() {
		public void run() {
			hideTipView();
		}
	};

	/**
	 * Also wires the bottom bar's callbacks. Progress goes to the FunListener read at call time,
	 * so that field must be non-null when the bar reports progress. Day/night changes re-skin the
	 * reload and chapter purchase views.
	 */
	public void setOnFunListener(FunListener funListener) {

		this.funListener = funListener;
		readerBottomBar.setOnFunListener(new KReaderBottomNew.OnFunListener() {

			@Override
			public void onAction(int process, int max) {
				
				AndroidKJFileViewFrame.this.funListener.onProgressChange(process, max);
			}

			@Override
			public void onNightModeChanged(boolean isDayTime) {

				if (reloadView != null)
					reloadView.applyTheme(isDayTime);
				if (quickView != null) {

					quickView.applyTheme();
				}
			}
		});
	}

	public void updateProgress(long bookId, int chapterIndex) {

		// Passes the book id and chapter index to the bottom bar, only when it exists.
		if (readerBottomBar != null)
			readerBottomBar.showOrderDown(bookId, chapterIndex);
	}

	public void updateCaptionInfo(String bookName, long downSize) {

		// Passes the title and size to the caption bar, only when it exists.
		if (captionBar != null)
			captionBar.updateTitleAndDetails(bookName, downSize);
	}
	
	public void setReloadListener(ReloadListener reloadListener) {

		this.reloadListener = reloadListener;
	}
	
	public void setBookmarkStatusLinistener(CaptionBar2.TextSupplier bookmarkStatusListener) {

		captionBar.setOnFunListener(bookmarkStatusListener);
	}
	
	public void setHasAddedBookmark(AndroidTextDocumentRender.OnFunListener funListener) {

		if (kjFileView != null) {
			kjFileView.setHasAddedBookmark(funListener);
		}

	}
	
	public void refreshFileView() {

		if (kjFileView != null) {

			kjFileView.refreshBookmark();
		}
	}

	/** Redraws the page and puts the bars in step with the reading mode (day or night). */
	public void refresh() {
		if (kjFileView != null) {
			kjFileView.invalidate();
		}
		if (readerBottomBar != null) {
			readerBottomBar.setnightModel(kjViewer.readingIsDaytimeMode());
		}
	}
}
