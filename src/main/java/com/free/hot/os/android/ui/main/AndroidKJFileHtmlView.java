/*
 * Shows HTML and EPUB documents in an embedded WebView and plugs that view into the viewer
 * framework as a renderer and viewer owner. A viewer given to attachViewer supplies settings,
 * theme and input handling. Touch and key events from the inner WebView reach it before, or
 * instead of, normal WebView handling. Reading positions are the scroll offset divided by the
 * scaled content height, times 1E08, so they do not depend on zoom. A position passed to openPage
 * is held until the page has drawn content. Page-turn animations paint a bitmap over the page
 * until they finish.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.free.hot.cache.ContextMenu2;
import com.free.hot.cache.Document;
import com.free.hot.cache.DocumentEvent;
import com.free.hot.cache.DocumentRenderRegistry;
import com.free.hot.cache.HtmlWidget;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.TextPosition;
import com.free.hot.cache.ThemeListener;
import com.free.hot.cache.ViewerController;
import com.free.hot.cache.ViewerOwner;
import com.free.hot.core.cache.settings.AnimationEffect;
import com.free.hot.core.cache.settings.PageSettings;
import com.free.hot.reader.cache.tool.SelectionTool;
import com.free.hot.reader.cache.tool.Tool;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidKJViewerEventListener;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import java.lang.reflect.Method;
import java.util.Map;

public class AndroidKJFileHtmlView extends FrameLayout implements HtmlWidget, ViewerOwner {
  protected HtmlWebView webView;
  protected HtmlViewProgressBar progressBar;
  protected AndroidKJViewer viewer = null;
  protected PageTurnAnimation animator = null;
  protected ThemeListener viewerListener = null;
  private boolean menuKeyDown = false;
  private TextPosition pendingPosition = null;

  /**
   * Applies the position saved by openPage. It is triggered by a message sent one second after
   * each new picture, and retries on every later picture until the content height is non-zero. It
   * then clears the position so it is applied only once.
   */
  private Handler positionHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (pendingPosition != null && webView != null && webView.getContentHeight() > 0) {
        setCurPos(pendingPosition.offset);
        pendingPosition = null;
      }
    }
  };

  /**
   * Last positive value of computeScale(). getCurPos falls back on it while the content height
   * reads as zero, for example during a reload.
   */
  float lastScale = 0;

  public AndroidKJFileHtmlView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public AndroidKJFileHtmlView(Context context) {
    this(context, null);
  }

  public WebView getWebview() {
    return webView;
  }

  private final void initViews(final Context context) {
    webView = new HtmlWebView(context);
    addView(webView, new FrameLayout.LayoutParams(-1, -1));
    progressBar = new HtmlViewProgressBar(getContext(), null);
    // The progress bar spans the width and wraps its height, pinned to the bottom over the web
    // view.
    addView(progressBar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
    DocumentRenderRegistry.register(2, this);
    webView.setBackgroundColor(0);
  }

  @Override
  public void applyViewSettings() {
    if (viewer != null) {
      PageSettings o = viewer.setting.html;
      WebSettings settings = webView.getSettings();
      settings.setBlockNetworkImage(o.blockNetworkImage);
      setPadding(viewer.setting.workArea.marginLeft, viewer.setting.workArea.marginTop, viewer.setting.workArea.marginRight,
          viewer.setting.workArea.marginBottom);
      boolean support = viewer != null && viewer.setting.html.showZoomControls;
      // EPUB documents never get zoom, whatever the zoom-controls setting says.
      support = viewer != null && viewer.isFormat("EPUB") ? false : support;
      settings.setSupportZoom(support);
      settings.setBuiltInZoomControls(support);
      if (viewerListener != null) {
        // Passing a null event makes the theme listener reapply font size, text colour and margins
        // right away.
        viewerListener.onChangeTheme(null);
      }
    }
  }

  /**
   * Draws the page-turn animation while one is running, otherwise the web content.
   */
  @Override
  public void draw(final Canvas canvas) {
    if (this.animator != null) {
      viewer.bmpAnimatorDraw(this, canvas, animator);
      // Once the animation reports it is recycled, it is dropped, and invalidate() makes the next
      // pass draw the real web content.
      if (animator.isRecycled()) {
        animator = null;
        this.invalidate();
      }
    } else {
      super.draw(canvas);
    }
  }

  @Override
  public void openPage(final String url, final TextPosition pos) {
    // Stopping first also saves the current zoom of the old page before the new URL replaces it.
    stopLoading();
    this.pendingPosition = pos;
    if (viewer != null && viewer.setting.html.scale > 0) {
      // The saved scale is a percentage, so 150 restores a zoom of 1.5.
      webView.setInitialScale(viewer.setting.html.scale);// 设置上次保存的缩放比
    }
    webView.loadUrl(url);
  }

  @Override
  public void stopLoading() {
    if (viewer != null && webView != null && webView.getHeight() > 0) {
      // The scale is saved as a whole percentage, e.g. 1.25 becomes 125. This happens only when
      // the web view has been laid out.
      viewer.setting.html.scale = (int)(webView.getScale() * 100);// 保存缩放比例
    }
    webView.stopLoading();
  }

  @Override
  public void draw(Canvas2 canvas, Document document, Rect2 rect1, Rect2 rect2) {
  }

  @Override
  public long getContentLength() {
    // Matches the 1E08 position scale, so the full position range reads as the whole document.
    return 100000000L;
  }

  @Override
  public Bookmark2 getBookmark() {
    try {
      if (webView != null && webView.getScrollY() >= 0) {
        long curPos = getCurPos();
        Bookmark2 o;
        // Uses the chapter title as the bookmark label when there is one, else a number derived
        // from the position.
        if (viewer.doc.getCurrentChapter() != null) {
          o = new Bookmark2(curPos, viewer.doc.getCurrentChapter().title);
        } else {
          o = new Bookmark2(curPos, (int)(curPos / 1E06) + " %");// 显示百分比
        }
        o.readPercent = webView.getScrollY() / webView.computeScale();// 百分比
        return o;
      }
    } catch (Error e) {
    } catch (Exception e) {
    }
    return null;
  }

  @Override
  public void setCurPos(long pos) {
    if (webView != null) {
      if (webView.computeScale() > 0) {
        // Inverse of getCurPos. With content 2000 px high at scale 1.5 (3000 px), position
        // 25,000,000 gives 0.25 × 3000 = scroll 750. Nothing happens while the content height is
        // zero.
        long scroll = (long)(pos / 1E08F * webView.computeScale());
        webView.scrollTo(0, (int)scroll);
      }
    }
  }

  @Override
  public long getCurPos() {
    long pos = 0;
    if (webView != null) {
      float scale = webView.computeScale();
      scale = scale > 0 ? scale : lastScale;
      // With scrollY 750 and a scaled height of 3000, 750 / 3000 × 1E08 gives 25,000,000.
      pos = (long)Math.floor(webView.getScrollY() / scale * 1E08);
    }
    return pos;
  }

  /**
   * Returns the scroll offset as a fraction of the scaled content height.
   */
  @Override
  public float getPercent() {
    if (webView != null) {
      if (webView.computeScale() > 0) {
        // The result is a fraction near 0..1, not a value out of 100. Scroll 750 of 3000 returns
        // 0.25.
        return webView.getScrollY() / webView.computeScale();
      }
    }

    return 0;
  }

  /**
   * Scrolls the document to the given fraction of its scaled content height.
   * @param p The fraction of the document.
   * @return {@code true} if the content height is known and the view was
   *         scrolled; {@code false} otherwise.
   */
  @Override
  public boolean scrollToPercent(final float p) {
    boolean flag = false;
    if (webView != null) {
      if (webView.computeScale() > 0) {
        // p = 0.5 on a 3000 px scaled page scrolls to 1500.
        webView.scrollTo(0, (int)(webView.computeScale() * p));
        flag = true;
      }
    }
    return flag;
  }

  @Override
  public boolean handleEvent(int event, Object data) {
    switch (event) {
      case 109:
      case 123:
      case 124:
        // Only the active view of an open document may start an animation, and never while one is
        // still running.
        if (viewer.isOpen() && animator == null && viewer.getActiveView() == this) {
          AnimationEffect o = viewer.getAnimationFX(event);
          if (o != null && o.isEnabled()) {
            // The current screen is captured before the event's page change, so the animation can
            // start from it.
            Bitmap bmp = viewer.createScreenShots(this);
            this.animator = viewer.createBmpAnimator(bmp, o);
            if (animator != null) {
              animator.startAnimation(this);
            } else {
              this.invalidate();
            }
            // The event counts as consumed once an enabled effect exists, even if no animator
            // could be built.
            return true;
          }
        }
        break;
      default:
        break;
    }
    return false;
  }

  @Override
  public void attachViewer(ViewerController viewer, boolean add) {
    if (add) {
      // The viewer must be an AndroidKJViewer; any other implementation fails this cast.
      this.viewer = (AndroidKJViewer)viewer;
      this.viewerListener = new SettingsListener(this.viewer);
      viewer.addListener(viewerListener);
      viewer.setOwner(this);
      applyViewSettings();
    } else {
      // Detaching releases any running animation and unregisters the theme listener before the
      // owner link is cleared. It then empties the page and its history so no stale content
      // remains.
      if (this.animator != null) {
        this.animator.release();
        animator = null;
      }
      if (viewerListener != null) {
        viewer.removeListener(viewerListener);
        viewerListener = null;
      }
      viewer.setOwner(null);
      webView.stopLoading();
      webView.clearView();
      webView.clearHistory();
      webView.setBackgroundDrawable(null);
    }
  }

  @Override
  public boolean handleKey(int key) {
    switch (key) {
      case 117:// 上翻页
        // At the top of the page the viewer is told the start of the file was reached instead of
        // scrolling. The key is still reported as handled.
        if (webView.isAtTop()) {
          viewer.fireBeginOfFileEvent(null);
          return true;
        }
        // pageUp(false) and pageDown(false) scroll by half the view height rather than jumping to
        // the top or bottom.
        webView.pageUp(false);
        return true;
      case 116:// 下翻页
        if (webView.isAtBottom()) {
          viewer.fireEndOfFileEvent(null);
          return true;
        }
        webView.pageDown(false);
        return true;
      case 170:// 放大
        webView.zoomIn();
        return true;
      case 171:// 缩小
        webView.zoomOut();
        return true;
    }
    return false;
  }

  @Override
  public void repaintRegion(boolean re, final Rect2 rect) {
    // Repaints only when called on the main thread; from any other thread the request is silently
    // skipped.
    if (Looper.getMainLooper().equals(Looper.myLooper())) {
      if (rect == null) {
        this.invalidate();
      } else {
        this.invalidate(rect.left, rect.top, rect.right, rect.bottom);// 需要刷新的区域,其它区域不刷新
      }
    }
  }

  /**
   * Cancels the currently active animation.
   */
  @Override
  public void cancelAnimation() {
    if (animator != null) {
      animator.release();
      animator = null;
      // A full repaint replaces the last animation frame with the page.
      repaintRegion(true, null);
    }
  }

  private class SettingsListener extends AndroidKJViewerEventListener {
    public SettingsListener(AndroidKJViewer viewer) {
      super(viewer);
    }

    @Override
    public void onChangeTheme(DocumentEvent event) {
      super.onChangeTheme(event);
      if (webView != null) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The font size is divided by the screen density and rounded: size 36 at density 2.0 gives
        // a default font size of 18.
        float size = viewer.setting.txtTheme.font.size / metrics.density;// 设置字体大小
        webView.getSettings().setDefaultFontSize((int)(size + 0.5f));
        // The alpha byte is masked off and the colour written as six hex digits, e.g. 0xFF336699
        // becomes #336699. The style is applied by loading a javascript: URL into the current
        // page.
        String cssText = "javascript:" + "document.getElementsByTagName('body')[0].style.color = '#"
            + String.format("%06x", viewer.setting.txtTheme.font.color & 0x00FFFFFF) + "'; ";
        webView.loadUrl(cssText);
        setPadding(viewer.setting.workArea.marginLeft, viewer.setting.workArea.marginTop, viewer.setting.workArea.marginRight,
            viewer.setting.workArea.marginBottom);

      }
    }
  }

  /**
   * Gets the title of the currently viewed document: the title of the
   * internal {@link HtmlWebView}; if it has none, the file name of the entry
   * inside the archive; otherwise the application name.
   */
  public String getTitle() {
    String title = null;
    if (webView != null) {
      title = webView.getTitle();
      if (title == null) {
        // The book id is read as an archive path; only an entry inside an archive yields a file
        // name.
        ArchivePath cp = ArchivePath.parse((String)viewer.doc.getBookId());
        if (cp.hasSubPath()) {
          title = FileEntry.getFileName(cp.path);// 文件名
        }
      }
    }
    // Falls back to the app name when neither a page title nor an archive entry name is available.
    return title == null ? getActivity().getString(R.string.app_name) : title;
  }

  public final Activity getActivity() {
    return (Activity)getContext();
  }

  /**
   * This method determines whether the currently loaded document is an EPUB.
   * @return {@code true} if the currently loaded document is an EPUB;
   *         {@code false} otherwise.
   */
  private final boolean isEpubDocument() {
    return viewer != null ? viewer.isFormat("EPUB") : false;
  }

  private class HtmlViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      // The pending task is removed before any navigation is handled.
      positionHandler.removeCallbacks(pendingTask);
      if (url == null) {
        return true;
      }

      final String c = Uri.decode(url);
      // Network URLs other than the local server prefix are loaded by this WebView itself.
      // Returning true stops WebView from handling the same URL a second time.
      if (URLUtil.isNetworkUrl(c) && !c.startsWith("http://localhost:200")) {
        webView.loadUrl(url);
        return true;
      } else {
        // Strip out the URI scheme, e.g. "file:/" or the local server address, if it exists.
        String relativePath = c;
        if (c.startsWith("file:/")) {
          relativePath = c.substring("file:/".length());
        } else if (c.startsWith("http://localhost:200")) {
          relativePath = c.substring("http://localhost:200".length() + 1);
          int from = relativePath.indexOf('/', 1);
          if (from != -1) {
            relativePath = relativePath.substring(from);
          }
        }
        // The relative path is joined to the current document's file path and opened through the
        // viewer. The viewer's result decides whether WebView treats the URL as handled.
        String nextPath = ArchivePath.join(viewer.doc.getFilePath() + "", relativePath);
        return viewer.openFile(nextPath);
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(webView, url);
      if (progressBar != null) {
        progressBar.setPercent(100);
        progressBar.hide();
        // The info event fires only when the progress bar exists, right after loading finishes.
        viewer.fireChangeInfoEvent(null);
      }
      if (isEpubDocument()) {
        // For EPUB pages, script stretches every image to the page width and reapplies the theme's
        // text colour once loading has finished.
        String cssText = "javascript:" + "var imgs=document.getElementsByTagName('IMG');" +
            "for(i=0;i<imgs.length;i++){" + "imgs[i].style.width='100%';" + "}"
            + "document.getElementsByTagName('body')[0].style.color = '#"
            + String.format("%06x", viewer.setting.txtTheme.font.color & 0x00FFFFFF) + "'; ";
        webView.loadUrl(cssText);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      if (progressBar != null) {
        progressBar.setPercent(100);
        progressBar.hide();
      }
      // Dropping the pending position keeps later pictures from scrolling a page that failed to
      // load.
      pendingPosition = null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (progressBar != null) {
        progressBar.setPercent(0);
        progressBar.show();
      }
    }
  }

  private class HtmlViewChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      if (progressBar != null) {// 显示进度
        progressBar.setPercent(newProgress);
      }
    }
  }

  private class HtmlWebView extends WebView {
    public HtmlWebView(final Context context) {
      this(context, null);
    }

    public HtmlWebView(final Context context, final AttributeSet attrs) {
      this(context, attrs, android.R.attr.webViewStyle);
    }

    public HtmlWebView(final Context context, final AttributeSet attrs, final int defStyle) {
      this(context, attrs, defStyle, null);
    }

    protected HtmlWebView(final Context context, final AttributeSet attrs, final int defStyle,
        final Map<String, Object> privateBrowsing) {
      super(context, attrs, defStyle);
      setup(context);
    }

    private final void setup(final Context context) {
      setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      setWebViewClient(new HtmlViewClient());
      setWebChromeClient(new HtmlViewChromeClient());

      PictureListener pictureListener = new PictureListener() {
        @Override
        public void onNewPicture(WebView view, Picture picture) {
          if (positionHandler != null) {
            // Every new picture queues another message one second later. The handler ignores them
            // once the pending position has been applied.
            positionHandler.sendEmptyMessageDelayed(0, 1000);
          }
        }
      };
      setPictureListener(pictureListener);

      final WebSettings settings = getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setLoadsImagesAutomatically(true);
      settings.setAllowFileAccess(true);
      // GBK is used only for pages that declare no encoding.
      settings.setDefaultTextEncodingName("GBK");
      settings.setSavePassword(false);
      settings.setSaveFormData(false);
      // The viewer is not attached yet when this runs from the constructor, so zoom starts off
      // until applyViewSettings sets it.
      boolean support = viewer != null && viewer.setting.html.showZoomControls;
      settings.setSupportZoom(support);
      settings.setBuiltInZoomControls(support);
      setNetworkAvailable(NetworkChecker.isNetworkAvailable((Activity)context));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      boolean handled = true;
      switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
          // Volume keys go to the viewer first; if it consumes them, WebView never sees the key.
          if (viewer.onKeyDown(keyCode)) return handled;
          break;
        case KeyEvent.KEYCODE_MENU:
          // Records that the menu key went down here, so onKeyUp opens the menu only for a full
          // press inside this view.
          menuKeyDown = true;
          break;
        default:
          break;
      }
      handled = super.onKeyDown(keyCode, event);
      return handled;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
      boolean handled = true;
      switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
          if (viewer.onKeyUp(keyCode)) break;
          handled = super.onKeyUp(keyCode, event);
          break;
        case KeyEvent.KEYCODE_MENU:
          if (menuKeyDown) {
            if (viewer.isOpen()) {
              // For an open document the context menu is cleared before the options menu is shown.
              viewer.doc.setContextMenu((ContextMenu2)null);
            }
            viewer.showOptionsMenu(13);
          }
          // The menu key is always reported as handled and never reaches WebView.
          menuKeyDown = false;
          break;
        default:
          handled = super.onKeyUp(keyCode, event);
          break;
      }
      return handled;
    }

    private boolean isSelectionActive() {
      Tool d = viewer.getActiveTool();
      // True only while a SelectionTool is active and selecting.
      return d != null && d instanceof SelectionTool ? ((SelectionTool)d).isSelecting() : false;
    }

    public float computeScale() {
      int height = this.getContentHeight();
      float scale = this.getScale();
      // Gives the content height in screen pixels: 2000 × 1.5 = 3000. Each positive result is kept
      // in lastScale for later fallback.
      float t = height * scale;
      if (t > 0) {// 保存最后一次的有效值
        lastScale = t;
      }
      return t;
    }

    public boolean isAtBottom() {
      final int range = computeVerticalScrollRange();
      // Counts as the bottom once the visible bottom edge reaches the scroll range, e.g. scroll
      // 2200 + height 800 ≥ range 3000.
      return getScrollY() + getHeight() >= range;
    }

    public boolean isAtTop() {
      return getScrollY() == 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      if (changed && android.os.Build.VERSION.SDK_INT >= 11) {
        // After each layout change on API 11 and later, the background is set to black with alpha
        // 1.
        this.setBackgroundColor(Color.argb(1, 0, 0, 0));
      }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
      boolean handled = true;
      final int act = event.getAction();
      switch (act) {
        case MotionEvent.ACTION_DOWN:
          // Down and move events go to the viewer and then fall through to the WebView as well.
          viewer.onPointDown(0, (int)event.getX(), (int)event.getY());
          break;
        case MotionEvent.ACTION_UP:
          // While selecting, the release goes only to the viewer and WebView never sees it.
          if (isSelectionActive()) {
            viewer.onPointUp(0, (int)event.getX(), (int)event.getY());
          } else {
            // Otherwise WebView handles the release first so the hit test reflects what was
            // tapped.
            super.onTouchEvent(event);
            final HitTestResult hitTestResult = webView.getHitTestResult();
            // Taps on nothing, images or unknown content go to the viewer. Taps on links and other
            // targets deactivate the active tool and leave the action to WebView.
            if (hitTestResult == null || hitTestResult.getType() == HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == HitTestResult.UNKNOWN_TYPE) {
              viewer.onPointUp(0, (int)event.getX(), (int)event.getY());
            } else {
              viewer.getActiveTool().onDeactive();
            }
          }
          viewer.updateInfoArea(false, true);// 更新显示区域
          // Returning here skips the super call below, so WebView receives each release at most
          // once.
          return handled;
        case MotionEvent.ACTION_MOVE:
          viewer.onPointMove(0, (int)event.getX(), (int)event.getY());
          break;
      }
      handled = super.onTouchEvent(event);
      return handled;
    }
  }

  private static class HtmlViewProgressBar extends FrameLayout {
    ProgressBar bar;
    TextView label;

    public HtmlViewProgressBar(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater inflater =
          (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.ctrl_htmlview_progressbar, this, true);
      bar = (ProgressBar)findViewById(R.id.progress_horizontal);
      label = (TextView)findViewById(R.id.progress_text);
      // The bar starts hidden; show() and hide() drive its visibility.
      setVisibility(View.GONE);
    }

    public void show() {
      fade(View.VISIBLE, 0.0f, 1.0f);
    }

    public void hide() {
      fade(View.GONE, 1.0f, 0.0f);
    }

    public void setPercent(final int value) {
      bar.setProgress(value);
      // The label mirrors the bar, e.g. 42 is shown as "42%".
      label.setText(Integer.toString(value) + "%");
    }

    private void fade(final int visibility, final float start, final float end) {
      AlphaAnimation anim = new AlphaAnimation(start, end);
      anim.setDuration(500);
      startAnimation(anim);
      // Visibility is set on the container and on both children at once while the 500 ms fade
      // starts.
      setVisibility(visibility);
      bar.setVisibility(visibility);
      label.setVisibility(visibility);
    }
  }

  private Runnable pendingTask = null;

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (webView != null) {
      try {
        // onPause is looked up and called through reflection, and any failure, including an Error,
        // is ignored. The web view is still stopped, cleared and destroyed afterwards.
        Method onPause =
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[])null);
        onPause.invoke(webView, (Object[])null);
      } catch (Exception e) {
      } catch (Error e) {
      }
      webView.stopLoading();
      webView.clearView();
      webView.clearHistory();
      // After destroy the web view cannot be used again.
      webView.destroy();
    }
  }

}
