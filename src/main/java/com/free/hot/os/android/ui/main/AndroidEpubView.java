/*
 * Embeds an FBReader reading widget in a frame layout so it can serve as a registered document
 * renderer and viewer owner. Construction casts the context to an Activity, creates the FBReader
 * support objects, inflates the layout, wraps the inflated widget in an FBReaderApp and registers
 * itself. Most renderer callbacks do nothing; only viewer attachment, title lookup and background
 * forwarding do any work.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.base.R;
import com.free.hot.cache.Canvas2;
import com.free.hot.cache.Document;
import com.free.hot.cache.DocumentRenderRegistry;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.SketchesRender;
import com.free.hot.cache.ViewerController;
import com.free.hot.cache.ViewerOwner;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.sqliteconfig.ZLSQLiteConfig;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class AndroidEpubView extends FrameLayout implements SketchesRender, ViewerOwner {
  public Activity activity;
  public FBReaderApp fbReaderApp;
  public ZLAndroidWidget mainView;

  public AndroidEpubView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The context must be an Activity; any other context makes this cast throw.
    activity = (Activity)context;
    init();
  }

  public AndroidEpubView(Context context) {
    super(context);
    activity = (Activity)context;
    init();
  }

  public RelativeLayout rootView;

  protected void init() {
    // These support objects are created before the layout is inflated and before FBReaderApp is
    // built, and no reference to them is kept here.
    new ZLSQLiteConfig(activity);
    new ZLAndroidImageManager();
    new ZLAndroidLibrary(activity);
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.fb_main, this, true);
    rootView = (RelativeLayout)findViewById(R.id.root_view);
    mainView = (ZLAndroidWidget)findViewById(R.id.main_view);

    activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
    // FBReaderApp is bound to the inflated widget, so it can only be built after findViewById has
    // returned main_view.
    fbReaderApp = new FBReaderApp(mainView);

    DocumentRenderRegistry.register(4, this);
    mainView.postInvalidate();
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public void applyViewSettings() {
  }

  @Override
  public boolean handleKey(int key) {
    // Returning false leaves every key and event to the caller.
    return false;
  }

  @Override
  public boolean handleEvent(int event, Object data) {
    return false;
  }

  @Override
  public void attachViewer(ViewerController viewer, boolean add) {
    // Attaching makes this view the owner and schedules a redraw. Detaching only clears the owner,
    // and a null viewer is ignored.
    if (viewer != null && add) {
      viewer.setOwner(this);
      mainView.postInvalidate();
    } else if (viewer != null) {
      viewer.setOwner(null);
    }
  }

  @Override
  public void repaintRegion(boolean flush, Rect2 rect) {
  }

  @Override
  public void draw(Canvas2 canvas, Document document, Rect2 rect1, Rect2 rect2) {
  }

  @Override
  public void cancelAnimation() {
  }

  public String getTitle() {
    // Returns null when either the reader app or its current table-of-contents entry is missing.
    if (fbReaderApp != null) {
      TOCTree cur = fbReaderApp.getCurrentTOCElement();
      if (cur != null) {
        return cur.getText();
      }
    }
    return null;
  }

  @Override
  public void setBackgroundDrawable(Drawable d) {
    // The background goes to the reader widget, not to this frame. Calls made before mainView is
    // assigned are dropped.
    if (mainView != null) {
      mainView.setBackgroundDrawable(d);
    }
  }
}
