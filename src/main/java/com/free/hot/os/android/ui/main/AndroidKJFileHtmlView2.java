/*
 * Shows HTML and EPUB pages in a WebView with a progress strip along the bottom edge, and acts as
 * the viewer's widget and owner. Reading positions are fractions of the scaled page height, spread
 * over a fixed range of 100,000,000 units. The pending bookmark is set by openPage and cleared by
 * pageHandler or by a load error. It is applied about one second after the WebView paints a
 * picture, once the content has height. Page-turn animations take over drawing until they finish,
 * and theme changes push font size and text color into the page through script URLs.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.Canvas2;
import com.free.hot.cache.DocumentRenderRegistry;
import com.free.hot.cache.Document;
import com.free.hot.cache.DocumentEvent;
import com.free.hot.cache.HtmlWidget;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.TextPosition;
import com.free.hot.cache.ThemeListener;
import com.free.hot.cache.ViewerController;
import com.free.hot.cache.ViewerOwner;
import com.free.hot.cache.ContextMenu2;
import com.free.hot.core.cache.settings.AnimationEffect;
import com.free.hot.core.cache.settings.PageSettings;
import com.free.hot.reader.cache.tool.SelectionTool;
import com.free.hot.reader.cache.tool.Tool;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidKJViewerEventListener;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import java.util.Map;

public class AndroidKJFileHtmlView2 extends FrameLayout implements HtmlWidget, ViewerOwner {

	protected HtmlWebView				webView;
	protected HtmlViewProgressBar		progressBar;
	protected AndroidKJViewer			viewer			= null;
	protected ThemeListener				themeListener	= null;
	protected PageTurnAnimation			activeAnimator	= null;

	private boolean						menuKeyPressed	= false;
	private TextPosition				pendingBookmark	= null;
	/**
	 * Runs on the looper of the thread that builds the view. It applies the pending bookmark only
	 * once content height exists, then clears it, so later pictures don't jump the page back to
	 * it.
	 */
	private Handler						pageHandler		= new Handler() {
															public void handleMessage(Message msg) {
																if (null != pendingBookmark && null != webView && webView.getContentHeight() > 0)
																{
																	setCurPos(pendingBookmark.offset);
																	pendingBookmark = null;
																}
															};
														};
	private Runnable					pendingRunnable	= null;

	public AndroidKJFileHtmlView2(Context context, AttributeSet attrs) {

		super(context, attrs);
		// initView runs before attachViewer, so viewer is still null here and the WebView starts
		// with zoom support off until applyViewSettings runs.
		initView(context);
	}

	private final void initView(Context context) {

		webView = new HtmlWebView(context);
		addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		progressBar = new HtmlViewProgressBar(getContext(), null);
		addView(progressBar, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		DocumentRenderRegistry.register(2, this);
		// Runs after webView exists, so the overridden setBackgroundColor reaches both views; an
		// ARGB value of -1 is opaque white.
		setBackgroundColor(-1);
	}

	@Override
	public void applyViewSettings() {

		// Calls the theme listener so font size and text color are reapplied along with the zoom
		// and network-image flags.
		if (viewer != null) {
			PageSettings ps = viewer.setting.html;
			WebSettings settings = webView.getSettings();
			settings.setBlockNetworkImage(ps.blockNetworkImage);
			settings.setSupportZoom(viewer != null && viewer.setting.html.showZoomControls);
			settings.setBuiltInZoomControls(viewer != null && viewer.setting.html.showZoomControls);
			if (themeListener != null)
			{
				themeListener.onChangeTheme(null);
			}
		}
	}

	@Override
	public void draw(android.graphics.Canvas android_graphics_Canvas) {

		// While an animator is active it paints the frames instead of the normal view tree. Once
		// it reports finished it is dropped and one more invalidate brings back normal drawing.
		if (activeAnimator == null)
		{
			super.draw(android_graphics_Canvas);
		}
		else
		{
			viewer.bmpAnimatorDraw(this, android_graphics_Canvas, activeAnimator);
			if (activeAnimator.isFinished())
			{
				activeAnimator = null;
				invalidate();
			}
		}
	}

	@Override
	public void draw(Canvas2 bmpCanvas, Document doc, Rect2 window, Rect2 rc)
	{

		// The WebView renders the page itself.
	}

	@Override
	public long getContentLength() {

		// Fixed range that getCurPos and setCurPos map the scroll fraction onto.
		return 100 * 1000000;
	}

	@Override
	public Bookmark2 getBookmark() {

		try
		{
			// A negative scroll offset yields no bookmark; any error while building one also
			// yields null.
			if (webView == null || webView.getScrollY() < 0)
			{
				return null;
			}
			long curPos = getCurPos();
			Bookmark2 bookmark = null;
			if (viewer.doc.getCurrentChapter() != null)
			{
				bookmark = new Bookmark2(curPos, viewer.doc.getCurrentChapter().title);
			}
			else
			{
				// With no chapter, the title is the whole percent, e.g. curPos 25,000,000 / 1E06
				// gives "25 %".
				bookmark = new Bookmark2(curPos, ((int) (curPos / 1E06)) + " %");
			}
			bookmark.readPercent = webView.getScrollY() / webView.getPixelContentHeight();
			return bookmark;
		}
		catch (Error e)
		{}
		catch (Exception e)
		{}
		return null;
	}

	@Override
	public void setCurPos(long curPos) {

		if (webView != null && webView.getPixelContentHeight() > 0)
		{
			// Inverse of getCurPos, e.g. curPos 25,000,000 on a 2000 px page gives 0.25 * 2000 =
			// 500 px. Nothing happens before the page has height.
			long position = (long) (curPos / 100000000f * webView.getPixelContentHeight());
			webView.scrollTo(0, (int) (position));
		}
	}

	@Override
	public long getCurPos() {

		// Scroll fraction times 1E08, e.g. scrollY 500 on 2000 px gives 25,000,000. There is no
		// height check here, unlike getPercent.
		return webView != null ? (long) Math.floor(webView.getScrollY() / webView.getPixelContentHeight() * 1E08) : 0;
	}

	@Override
	public float getPercent() {

		return webView != null && webView.getPixelContentHeight() > 0 ? webView.getScrollY() / webView.getPixelContentHeight() : 0;
	}

	@Override
	public boolean scrollToPercent(float percent) {

		if (webView != null && webView.getPixelContentHeight() > 0)
		{
			webView.scrollTo(0, (int) (webView.getPixelContentHeight() * percent));
			return true;
		}
		return false;
	}

	@Override
	public void openPage(String path, TextPosition bm) {

		// stopLoading first saves the current zoom into the settings, so the setInitialScale below
		// restores the zoom of the page being left. For example, a scale of 1.5 is stored as 150.
		stopLoading();
		pendingBookmark = bm;
		if (viewer != null && viewer.setting.html.scale > 0)
		{
			webView.setInitialScale(viewer.setting.html.scale);
		}
		webView.loadUrl(path);
	}

	@Override
	public void stopLoading() {

		if (viewer != null && webView != null && webView.getHeight() > 0)
		{
			// Only saves when the WebView has been laid out, so an unmeasured view doesn't
			// overwrite the stored scale.
			viewer.setting.html.scale = (int) (webView.getScale() * 100);
		}
		webView.stopLoading();
	}

	@Override
	public boolean handleEvent(int evtType, Object param) {

		boolean result = false;
		switch (evtType)
		{
			case 109:
			case 123:
			case 124:
			{
				// Animates only for an open document, with no animation already running and this
				// view active. The screenshot is taken before the content changes, so the animator
				// has the old page to draw from.
				if (viewer.isOpen() && activeAnimator == null && viewer.getActiveView() == this)
				{
					AnimationEffect animationFX = viewer.getAnimationFX(evtType);
					if (animationFX != null && animationFX.isEnabled())
					{
						android.graphics.Bitmap currentScreen = viewer.createScreenShots(this);
						activeAnimator = viewer.createBmpAnimator(currentScreen, animationFX);
						if (activeAnimator != null)
						{
							activeAnimator.startAnimation(this);
						}
						else
						{
							invalidate();
						}
						result = true;
					}
				}
				break;
			}
		}
		return result;
	}

	@Override
	public void attachViewer(ViewerController ctrl, boolean open) {

		if (open)
		{
			// Opening registers the theme listener and ownership before applying settings, so the
			// theme callback in applyViewSettings reaches this view. Closing undoes both but
			// leaves the viewer field set.
			viewer = (AndroidKJViewer) ctrl;
			themeListener = new ViewerListener(viewer);
			ctrl.addListener(themeListener);
			ctrl.setOwner(this);
			applyViewSettings();
		}
		else
		{
			if (activeAnimator != null)
			{
				activeAnimator.release();
				activeAnimator = null;
			}
			if (themeListener != null)
			{
				ctrl.removeListener(themeListener);
				themeListener = null;
			}
			ctrl.setOwner(null);
		}
	}

	@Override
	public boolean handleKey(int keyCode) {

		boolean b = true;
		switch (keyCode)
		{
			case 117: // page up
				// At either end the key fires a begin- or end-of-file event for the viewer instead
				// of scrolling.
				if (webView.isAtTop())
				{
					viewer.fireBeginOfFileEvent(null);
				}
				else
				{
					webView.pageUp(false);
				}
				break;
			case 116: // page down
				if (webView.isAtBottom())
				{
					viewer.fireEndOfFileEvent(null);
				}
				else
				{
					webView.pageDown(false);
				}
				break;
			case 170:
				webView.zoomIn();
				break;
			case 171:
				webView.zoomOut();
				break;
			// Unhandled keys return false so the caller can handle them.
			default:
				b = false;
		}
		return b;
	}

	@Override
	public void repaintRegion(boolean async, Rect2 rc) {

		// Acts only on the main thread; calls from other threads are dropped rather than posted.
		if (!Looper.getMainLooper().equals(Looper.myLooper()))
		{
			return;
		}
		if (rc == null)
		{
			invalidate();
		}
		else
		{
			invalidate(rc.left, rc.top, rc.right, rc.bottom);
		}
	}

	@Override
	public void cancelAnimation() {

		if (activeAnimator != null)
		{
			activeAnimator.release();
			activeAnimator = null;
			repaintRegion(true, null);
		}
	}

	public String getTitle() {

		String str = null;
		if (webView != null)
		{
			str = webView.getTitle();
			if (str == null)
			{
				// With no page title, it falls back to the file name from the document's archive
				// path, and then to the application name.
				ArchivePath p = ArchivePath.parse((String) viewer.doc.getBookId());
				if (p.hasPath())
				{
					str = FileEntry.getFileName(p.path);
				}
			}
		}
		return str == null ? getActivity().getString(R.string.app_name) : str;
	}

	public final Activity getActivity()
	{

		return (Activity) getContext();
	}

	private final boolean isEpubFormat() {

		return viewer != null && viewer.isFormat("EPUB");
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		if (webView != null)
		{
			try
			{
				// onPause is called by reflection, and any exception or error is swallowed so
				// teardown always goes on to destroy the WebView. After this the WebView can't be
				// reused.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			}
			catch (Exception e)
			{
			}
			catch (Error e)
			{}
			webView.stopLoading();
			webView.clearView();
			webView.clearHistory();
			webView.destroy();
		}
	}

	@Override
	public void setBackgroundColor(int color) {

		if (webView != null)
		{
			webView.setBackgroundDrawable(null);
			// Weighted brightness of the color on a 0–255 scale; anything darker than 64, e.g. RGB
			// (50,50,50), is replaced by mid-gray. Nothing changes, not even this frame, before
			// webView exists.
			float gray = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
			if (gray < 64.0f)
			{
				color = 0xff808080;
			}
			webView.setBackgroundColor(color);
			super.setBackgroundColor(color);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {

		if (webView != null)
		{
			// The transparent color lets the drawable or resource show. The frame's own background
			// is left as it is.
			webView.setBackgroundColor(0);
			webView.setBackgroundDrawable(d);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {

		if (webView != null)
		{
			webView.setBackgroundColor(0);
			webView.setBackgroundResource(resid);
		}
	}

	private static class HtmlViewProgressBar extends FrameLayout {

		TextView	progressText;
		ProgressBar	progressBar;

		public HtmlViewProgressBar(Context context, AttributeSet attrs) {

			super(context, attrs);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.ctrl_htmlview_progressbar, this, true);
			progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
			progressText = (TextView) findViewById(R.id.progress_text);
			// Starts hidden; onPageStarted shows it and onPageFinished or onReceivedError hides
			// it.
			setVisibility(GONE);
		}

		public void show() {

			animateVisibility(VISIBLE, 0, 1f);
		}

		public void hide() {

			animateVisibility(GONE, 1f, 0);
		}

		public void setProgress(int prog) {

			progressBar.setProgress(prog);
			progressText.setText(Integer.toString(prog) + "%");
		}

		private void animateVisibility(int visibility, float fromAlpha, float toAlpha) {

			// Fades over 500 ms while the visibility is set at once, so a hide fades the bar out
			// and then it is GONE.
			AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
			animation.setDuration(500L);
			startAnimation(animation);
			setVisibility(visibility);
			progressBar.setVisibility(visibility);
			progressText.setVisibility(visibility);
		}
	}

	private class HtmlWebView extends WebView {

		public HtmlWebView(Context context) {

			this(context, null);
		}

		public HtmlWebView(Context context, AttributeSet attrs) {

			this(context, attrs, android.R.attr.webViewStyle);
		}

		public HtmlWebView(Context context, AttributeSet attrs, int defStyle) {

			this(context, attrs, defStyle, null);
		}

		protected HtmlWebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> injectedServices) {

			super(context, attrs, defStyle);
			configure(context);
		}

		private final void configure(Context context) {

			// Each new picture queues a bookmark check one second later. Repeated pictures queue
			// repeated checks, and the handler ignores them once the bookmark is cleared.
			setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			setWebViewClient(new HtmlViewWebClient());
			setWebChromeClient(new HtmlViewChromeClient());
			setPictureListener(new PictureListener() {

				@Override
				public void onNewPicture(WebView view, Picture picture) {

					if (pageHandler != null)
					{
						pageHandler.sendEmptyMessageDelayed(0, 1000l);
					}
				}
			});
			WebSettings settings = getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLoadsImagesAutomatically(true);
			settings.setAllowFileAccess(true);
			// Pages that declare no encoding are decoded as GBK.
			settings.setDefaultTextEncodingName("GBK");

			settings.setSavePassword(false);
			settings.setSaveFormData(false);
			// viewer is null during construction, so these start false; applyViewSettings sets
			// them later.
			settings.setSupportZoom(viewer != null && viewer.setting.html.showZoomControls);
			settings.setBuiltInZoomControls(viewer != null && viewer.setting.html.showZoomControls);
			setNetworkAvailable(NetworkChecker.isNetworkAvailable((Activity) context));
		}

		@Override
		public boolean onKeyDown(int keycode, KeyEvent event) {

			switch (keycode)
			{
				// Volume keys go to the viewer first and reach the WebView only if the viewer
				// declines them.
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (viewer.onKeyDown(keycode))
					{
						return true;
					}
					break;
				case KeyEvent.KEYCODE_MENU:
					menuKeyPressed = true;
					break;
			}

			return super.onKeyDown(keycode, event);
		}

		@Override
		public boolean onKeyUp(int keycode, KeyEvent event) {

			switch (keycode)
			{
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (viewer.onKeyUp(keycode))
					{
						return true;
					}
					break;
				case KeyEvent.KEYCODE_MENU:
					// The options menu opens only when the matching key-down was seen by this
					// view. The key-up is always consumed, and the flag is reset.
					if (menuKeyPressed)
					{
						if (viewer.isOpen())
						{
							viewer.doc.setContextMenu((ContextMenu2) null);
						}
						viewer.showOptionsMenu(13);
					}
					menuKeyPressed = false;
					return true;
			}
			return super.onKeyUp(keycode, event);
		}

		private boolean isToolScrollable() {

			// True only while a SelectionTool is in the middle of a selection, so touch release
			// belongs to the selection.
			Tool tool = viewer.getActiveTool();
			if (tool != null && tool instanceof SelectionTool)
			{
				return ((SelectionTool) tool).isSelecting();
			}
			return false;
		}

		public float getPixelContentHeight() {

			// Converts content height to on-screen pixels, e.g. 1000 × scale 1.5 = 1500. All
			// position math in this class relies on it.
			return ((float) getContentHeight()) * getScale();
		}

		public boolean isAtBottom() {

			int scrollHeight = computeVerticalScrollRange();
			return getScrollY() + getHeight() >= scrollHeight;
		}

		public boolean isAtTop() {

			return getScrollY() == 0;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			boolean bConsumed = true;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					viewer.onPointDown(0, (int) event.getX(), (int) event.getY());
					break;
				case MotionEvent.ACTION_UP:
					// While selecting, the WebView never sees the release. Otherwise it handles
					// the release first, and the hit test then decides the rest. An image, unknown
					// or missing hit is passed to the viewer as a point-up, while any other hit
					// such as a link deactivates the active tool.
					if (isToolScrollable())
					{
						viewer.onPointUp(0, (int) event.getX(), (int) event.getY());
					}
					else
					{
						super.onTouchEvent(event);
						HitTestResult hit = webView.getHitTestResult();
						if (hit == null || hit.getType() == HitTestResult.IMAGE_TYPE || hit.getType() == HitTestResult.UNKNOWN_TYPE)
						{
							viewer.onPointUp(0, (int) event.getX(), (int) event.getY());
						}
						else
						{
							viewer.getActiveTool().onDeactive();
						}
					}
					viewer.updateInfoArea(false, true);
					// Returns here so the release isn't passed to the WebView a second time below.
					return bConsumed;
				case MotionEvent.ACTION_MOVE:
					viewer.onPointMove(0, (int) event.getX(), (int) event.getY());
					break;
			}
			bConsumed = super.onTouchEvent(event);
			return bConsumed;
		}

	}

	private class HtmlViewWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Cancels any queued pendingRunnable before navigation.
			pageHandler.removeCallbacks(pendingRunnable);
			if (url == null)
			{
				return true;
			}
			String file = Uri.decode(url);
			// Network URLs that don't start with the prefix checked here load in this same
			// WebView. All other URLs become paths relative to the document and are opened by the
			// viewer.
			if (URLUtil.isNetworkUrl(file) && !file.startsWith("http://localhost:200"))
			{
				webView.loadUrl(url);
				return true;
			}
			else if (file.startsWith("file:/"))
			{
				// For example "file:/a/b.html" becomes "a/b.html".
				file = file
						.substring("file:/".length());
			}
			else if (file.startsWith("http://localhost:200"))
			{
				// Drops the prefix and the character after it, then the first path segment, e.g. a
				// remainder of "/book/ch1.html" becomes "/ch1.html".
				file = file.substring("http://localhost:200".length() + 1);
				int index = file.indexOf('/', 1);
				if (index != -1)
				{
					file = file.substring(index);
				}
			}
			file = ArchivePath.join((String) viewer.doc.getFilePath(), file);
			return viewer.openFile(file);
		}

		@Override
		public void onPageFinished(WebView arg0, String url) {

			super.onPageFinished(webView, url);
			if (progressBar != null)
			{
				progressBar.setProgress(100);
				progressBar.hide();
				viewer.fireChangeInfoEvent(null);
			}
			if (isEpubFormat())
			{
				// For EPUB, the script stretches every image to full width and sets the body text
				// to the theme color as six hex digits, e.g. 0xFF336699 gives "336699".
				String cmd = "javascript:var imgs=document.getElementsByTagName('IMG');for(i=0;i<imgs.length;i++){imgs[i].style.width='100%';}"
						+ "document.getElementsByTagName('body')[0].style.color = '#"
						+ String.format("%06x", viewer.setting.txtTheme.font.color & 0xFFFFFF)
						+ "'; ";
				webView.loadUrl(cmd);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			if (progressBar != null)
			{
				progressBar.setProgress(100);
				progressBar.hide();
			}
			// Dropping the bookmark stops a later picture from scrolling a failed page.
			pendingBookmark = null;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (progressBar != null)
			{
				progressBar.setProgress(0);
				progressBar.show();
			}
		}
	}

	private class HtmlViewChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView arg0, int progress) {

			if (progressBar != null)
			{
				progressBar.setProgress(progress);
			}
		}
	}

	private class ViewerListener extends AndroidKJViewerEventListener {

		public ViewerListener(AndroidKJViewer viewer) {

			super(viewer);
		}

		@Override
		public void onChangeTheme(DocumentEvent event) {

			super.onChangeTheme(event);
			if (webView != null)
			{
				// Theme size is in pixels and the WebView expects density-independent units, e.g.
				// 24 px at density 2 gives 12, rounded by adding 0.5.
				float size = viewer.setting.txtTheme.font.size
						/ AndroidKJFileHtmlView2.this.getContext().getResources().getDisplayMetrics().density;
				webView.getSettings().setDefaultFontSize((int) (size + 0.5f));
				String script = "javascript:document.getElementsByTagName('body')[0].style.color = '#"
						+ String.format("%06x", viewer.setting.txtTheme.font.color & 0xFFFFFF)
						+ "'; "; 
				webView.loadUrl(script);
			}
		}
	}

}
