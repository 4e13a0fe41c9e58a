/*
 * Hosts a document viewer on a SurfaceView. It paints pages by locking the surface canvas, routes
 * key, touch and viewer commands into the attached AndroidKJViewer, and plays page-turn animations
 * built from two screenshots. Every invalidate overload posts a message to a Handler bound to the
 * constructing thread's looper; its handleMessage calls drawRegion, which locks the canvas and
 * runs drawContent. attachViewer(controller, true) must run before input arrives, because most
 * input paths dereference viewer. attachViewer(controller, false) sets released, which makes the
 * input handlers return early, and then releaseResource nulls handler, drawer and the other
 * fields.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.base.R;
import com.free.hot.cache.DocObject;
import com.free.hot.cache.DocumentRenderRegistry;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.LongRange;
import com.free.hot.cache.ThemeListener;
import com.free.hot.cache.ViewerController;
import com.free.hot.cache.ViewerOwner;
import com.free.hot.core.cache.settings.AnimationEffect;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.reader.filetype.format.decoder.ImageDecoder;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidKJViewerEventListener;
import com.free.hot.os.android.model.AndroidPicDocumentRender;
import com.free.hot.os.android.model.AndroidTextDocumentRender;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.StringUtils;

import java.lang.reflect.Method;
import java.util.List;

public class AndroidKJFileView extends SurfaceView implements
        SurfaceHolder.Callback, ViewerOwner {
	
	/**
	 * Callback run from onKeyDown when the back key is pressed while the viewer's reading helper
	 * is showing or its back flag is set.
	 */
	public interface OnBackListener { 
	    public void onBack(); 
	} 
	
	/**
	 * Set through setKeyEvent and may stay null; onKeyDown checks it before calling.
	 */
	private OnBackListener backListener;
	
	
    /**
     * Null until attachViewer(..., true) runs, and set back to null by releaseResource.
     */
    protected AndroidKJViewer viewer = null;
    /**
     * Non-null while a page-turn animation runs. During that time drawContent draws only the
     * animation frame, and handleEvent swallows further page commands.
     */
    protected PageTurnAnimation bmpAnimator = null;
    protected ThemeListener eventListener = null;
    /**
     * One instance is reused for every frame and retargeted to the current canvas in drawContent.
     */
    protected CanvasTarget drawer = new CanvasTarget();
    /**
     * Reused each frame to hand the canvas clip bounds to the viewer without allocating.
     */
    private Rect2 dirtyRect = new Rect2();
    /**
     * Remembers whether the latest key down was MENU, so onKeyUp opens the options menu only for a
     * menu press that went down on this view.
     */
    private boolean menuKeyPressed = false;

    private Rect clipRect = new Rect();

    AndroidTextDocumentRender textRender;
    private Drawable background;
    SurfaceHolder holder;

    /**
     * Every invalidate overload posts what=1, with obj either null or a Rect. drawRegion locks the
     * whole surface in either case.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Rect rect = (Rect) msg.obj;
            drawRegion(rect);
        }

    };
    Rect reusableRect = new Rect();

    /**
     * Kept separately because releaseResource nulls it. syncBookFromNet and handleEvent cast it to
     * KingReaderApp, so it must be that type or a ClassCastException follows.
     */
    private Context context;

    public AndroidKJFileView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AndroidKJFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    
    public void setKeyEvent(OnBackListener keyEvent) {
    	 backListener = keyEvent;
    }
    
    /**
     * The view is made focusable so key events reach onKeyDown. Renderers are registered under 1
     * and 3, the same values getDocType is compared against in getTitle for text and picture
     * documents.
     */
    private final void initView() {

        setFocusable(true);
        setFocusableInTouchMode(true);
        holder = getHolder();
        textRender = new AndroidTextDocumentRender();
        
        DocumentRenderRegistry.register(1, textRender);
        DocumentRenderRegistry.register(3, new AndroidPicDocumentRender());
        // Registering the callback is what makes surfaceChanged trigger the first full repaint.
        holder.addCallback(this);
    }

    /**
     * Keeps the drawable for drawContent instead of handing it to super. Its bounds are the full
     * screen size, not the view size. A null argument throws at setBounds.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        background = d;
        background.setBounds(0, 0, AndroidUtils.getScreenWidth(context),
                AndroidUtils.getScreenHeight(context));
    }

    @Override
    protected void onLayout(boolean b, int left, int top, int right, int bottom) {
        super.onLayout(b, left, top, right, bottom);
    }

    @Override
    public void applyViewSettings() {
        if (viewer != null) {
            viewer.changeViewBkg(this, false);
        }
    }

    /**
     * Paints the background, or clears to transparent when there is none. While an animator
     * exists, only its frame is drawn. Once the animator reports it is recycled, it is dropped,
     * the viewer is refreshed, and the page is drawn in the same pass.
     */
    protected void drawContent(Canvas canvas) {
        if (background != null)
            background.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (bmpAnimator != null) {
            viewer.bmpAnimatorDraw(this, canvas, bmpAnimator);
            if (bmpAnimator.isRecycled()) {
                bmpAnimator = null;
                viewer.refresh(true, null);
            } else
                return;
        }

        if (bmpAnimator == null ){
            // getClipBounds returns false when the clip is empty; the viewer then receives a null
            // dirty rectangle.
            if (!canvas.getClipBounds(clipRect))
                viewer.setDirtyRect(null);
            else {
             dirtyRect.set(clipRect.left, clipRect.top,
                        clipRect.right, clipRect.bottom);
                viewer.setDirtyRect(dirtyRect);
            }
        	
            // The canvas changes on every lockCanvas, so the shared target must be rebound before
            // each viewer.draw.
            drawer.setTarget(this, canvas);
            viewer.draw(drawer);
        	
        	
        }
    }

    @Override
    public void repaintRegion(boolean b, Rect2 rect) {
        // Calls from any thread other than the main looper's are ignored. The boolean argument is
        // not used.
        if (Looper.getMainLooper().equals(Looper.myLooper()))
            if (rect == null)
                invalidate();
            else
                invalidate(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Does not call super: on this surface, redraws go through the handler and lockCanvas instead
     * of the normal view invalidation path. Once releaseResource has nulled handler, this does
     * nothing.
     */
    @Override
    public void invalidate() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void invalidate(Rect rect) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, rect));
        }
    }

    @Override
    public void invalidate(int left, int top, int right, int bottom) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, new Rect(left, top, right, bottom)));
        }
    }

    private void drawRegion(Rect rect) {
        // lockCanvas returns null when the surface is not yet created or is already destroyed, so
        // the frame is skipped.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            drawContent(canvas);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void attachViewer(ViewerController controller, boolean isActive) {
        if (isActive) {
            viewer = (AndroidKJViewer) controller;
            this.eventListener = new AndroidKJViewerEventListener(viewer);
            controller.addListener(eventListener);
            controller.setOwner(this);
            applyViewSettings();
        } else {
            DebugLog.debug("RESOURCE", "******AndroidKJFileView onActived(false)");
            released = true;
            if (this.bmpAnimator != null) {
                bmpAnimator.release();
                bmpAnimator = null;
            }
            if (eventListener != null) {
                controller.removeListener(eventListener);
                ((AndroidKJViewerEventListener)eventListener).release();
                eventListener = null;
            }
            controller.setOwner(null);
			releaseResource();
		}
	}
	
	/**
	 * Applies a command to the viewer. 109, 123 and 124 reapply the background, 116 moves to the
	 * next page and 117 to the previous one. For doc type 1 with the exit-on-page-turn option set,
	 * a page turn first leaves auto-scroll mode.
	 */
	private final void handleKeyCode(int keyCode) {
		if (!released) {
			switch (keyCode) {
			case 109:
			case 123:
			case 124:
				viewer.changeViewBkg(this, false);
				break;
			case 116:
				if (!viewer.isNormalMode() 
                        && viewer.getDocType() == 1 
                        && viewer.setting.readingOptions.isExitAutoScrollOnPageTurn()){
                    viewer.setNormalMode();
				}
				if (viewer != null)	{
					viewer.doc.nextPage();
				}
				break;
			case 117:
				if (!viewer.isNormalMode()
						&& viewer.getDocType() == 1 
						&& viewer.setting.readingOptions.isExitAutoScrollOnPageTurn()){
					viewer.setNormalMode();
				}
				if (viewer != null) {
					viewer.doc.prevPage();
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Reopens the current book from the cloud. It returns early when no file is open or readBookId
	 * is -1. The cloud open runs only when the network is available and the user is logged in;
	 * with no network the user is prompted instead.
	 */
	public void syncBookFromNet() {
		KingReaderApp app = (KingReaderApp) context;
		final String open_file_path = app.getReader().getOpenFilePath();
		if (open_file_path == null
				|| KJApplicationInfo.readBookId == -1) {
			return;
		}
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onFinished(Object object) {
				if (!StringUtils.isEmpty(KJApplicationInfo.nbsApi.getToken())) {
					if (viewer != null && open_file_path != null) {
						viewer.asyncOpenFile(open_file_path, null, 109);
					}
				}
			}
		};
		boolean isSync = false;
		if (NetworkChecker.isNetworkAvailable(context)) {
			if (KJApplicationInfo.logined(context)) {
				isSync = true;
			}
		} else {
			KJApplicationInfo.youNeedToOpenNet(context);
		}
		if (isSync) {
			BookActionHelper bookActionHelper = new BookActionHelper(context);
			bookActionHelper.openCloudBook(context, KJApplicationInfo.readBookId, resultCallback, true);
		}
	}
	
    /**
     * For the listed commands, turns the page with an animation when the viewer is open, this view
     * is active and the command's effect is enabled. Worked case for 116: a sound plays, the
     * reload view is hidden, a screenshot is taken, handleKeyCode moves to the next page, a second
     * screenshot is taken, and the two are animated. It returns true when the animation path ran;
     * otherwise it returns false.
     */
    @Override
    public boolean handleEvent(int cmdID, Object object) {

        switch(cmdID){
            case 105:
            case 106:
            case 109:
            case 116:
            case 117:
            case 120:
            case 123:
            case 124:
            	if (116 == cmdID || 117 == cmdID) {
            		viewer.turnPageSoundPlay();
            		if (((KingReaderApp)context).getReader().getReloadViewVisibily() == View.VISIBLE) {
            			((KingReaderApp)context).getReader().setReloadViewVisibility(View.INVISIBLE);
            		}
            	}
            	
        		if (viewer.isOpen() && viewer.getActiveView() == this) {
        			// An animation is already running, so the new command is consumed without any
        			// effect.
        			if (this.bmpAnimator != null) {
                    	
        				return true;
        			}
        			
        			AnimationEffect anim = viewer.getAnimationFX(cmdID);
                    if(anim != null && anim.isEnabled()){
                    	Bitmap lastScreen = viewer.lastScreen;
                        switch(cmdID){
                            case 105:
                            case 106:
                            case 109:
                            case 123:
                            case 124:
                                // These commands animate from the screenshot the viewer stored
                                // earlier in lastScreen, and that slot is cleared so it is used
                                // only once. Page commands instead capture the current screen
                                // before it changes.
                                viewer.lastScreen = null;
                                break;
                            default:
                                lastScreen = viewer.createScreenShots(this);
                        }
                        if(lastScreen != null){                           
                            handleKeyCode(cmdID);
                            Bitmap newscreen = viewer.createScreenShots(this);
                            this.bmpAnimator = viewer.createBmpAnimator(lastScreen, newscreen, anim);
                            // If no animator could be built, the new page is drawn directly
                            // through a normal redraw.
                            if(bmpAnimator != null)
                                bmpAnimator.startAnimation(this);
                            else
                                invalidate();
                            return true;
                        }
                    }
        		}
            }
        return false;
    }

    @Override
    public void cancelAnimation() {
        if(bmpAnimator != null){
            bmpAnimator.release();
            bmpAnimator = null;
            repaintRegion(true, null);
        }
    }

    @Override
    public boolean handleKey(int vol) {
        return false;
    }

    /**
     * Set by attachViewer(false). After that, the key and touch handlers consume events without
     * touching the nulled viewer.
     */
    private boolean released = false;

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if(!released){
            menuKeyPressed = (KeyEvent.KEYCODE_MENU == keyCode);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (viewer.isAutoScrollMode()) {
                    viewer.setNormalMode();
                    return true;
                }
                else if (viewer.mReadingHelper != null && viewer.mReadingHelper.isShowing()
                    || viewer.isBackFlag()) {

					if (backListener != null) {
						backListener.onBack();
					}
                    return true;
                }
            }
            return viewer.onKeyDown(keyCode) ? true : super.onKeyDown(keyCode, msg);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        if(!released){
            if(viewer.onKeyUp(keyCode))
                return true;
            // Opens options menu 13 only for a MENU press that went down on this view, clearing
            // any text selection first when a document is open.
            if(KeyEvent.KEYCODE_MENU == keyCode && menuKeyPressed){
                if(viewer.isOpen())
                    ((com.free.hot.cache.BookDocument) viewer.doc).setSelection((LongRange) null);
                viewer.showOptionsMenu(13);
                menuKeyPressed = false;
                return true;
            }
            return super.onKeyUp(keyCode, msg);
        }
        return true;
    }
    
    /**
     * Cached after the first lookup so each move event does not repeat the reflection lookup.
     */
    private Method getXMethod;
    private Method getYMethod;
    private Method getPointerCountMethod;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!released) {
            if (viewer == null || !viewer.isOpen()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (((KingReaderApp)context).getReader().getOpenFileStatus()) {
                    	syncBookFromNet();
                	} else if (viewer != null) {
                        viewer.setFullScreen(!viewer.setting.isFullScreen());
                    }
                }
                return super.onTouchEvent(event);
            }
            int action = event.getAction();
            int x0, y0, x1, y1;
            Integer pCount;
            switch (action) {
            // Raw action values match ACTION_DOWN and ACTION_UP only for the first pointer. A
            // second finger landing produces 0x105 (pointer index 1 shifted into the index bits),
            // which falls through to default and is masked down to ACTION_POINTER_DOWN.
            case MotionEvent.ACTION_DOWN:
                viewer.onPointDown(0, (int) event.getX(), (int) event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                viewer.onPointUp(0, (int) event.getX(), (int) event.getY());
                return true;
            default:
                pCount = 1;
                x0 = y0 = x1 = y1 = -1;
                // multi-touch coordinates are read through reflection
                try {
                    if (getXMethod == null) {
                        getXMethod = MotionEvent.class.getMethod("getX",
                                new Class[] { Integer.TYPE });
                    }
                    if (getYMethod == null) {
                        getYMethod = MotionEvent.class.getMethod("getY",
                                new Class[] { Integer.TYPE });
                    }
                    if (getPointerCountMethod == null) {
                        getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount",
                                new Class[0]);
                    }
                    // Coordinates of the first two pointers are read only when more than one
                    // pointer is present. If reflection fails, pCount falls back to 1, so moves
                    // are treated as single-finger.
                    pCount = (Integer) getPointerCountMethod.invoke(event);
                        if (pCount.intValue() > 1) {
                            x0 = (int) ((Float) getXMethod.invoke(event, 0)).floatValue();
                            y0 = (int) ((Float) getYMethod.invoke(event, 0)).floatValue();
                            x1 = (int) ((Float) getXMethod.invoke(event, 1)).floatValue();
                            y1 = (int) ((Float) getYMethod.invoke(event, 1)).floatValue();
                        }
                } catch (Exception e) {
                    pCount = 1;
                    y1 = -1;
                }
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (pCount > 1)
                        viewer.onPoint2Down(0, x0, y0, x1, y1);
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    if (pCount > 1)
                        viewer.onPoint2Up(0, x0, y0, x1, y1);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // One pointer is forwarded as a plain move using the primary coordinates; two
                    // or more are forwarded as a two-point move of pointers 0 and 1.
                    if (pCount < 2)
                        viewer.onPointMove(0, (int) event.getX(), (int) event.getY());
                    else
                        viewer.onPoint2Move(0, x0, y0, x1, y1);
                    return true;
                }
                break;
            }
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Applies only when the reading option asks to block while hidden. Becoming visible
        // unblocks the viewer and refreshes it; any other visibility blocks it.
        if (!released && viewer != null && viewer.setting != null &&
            viewer.setting.readingOptions != null && viewer.setting.readingOptions.isBlockWhenHidden()) {
            if (visibility == VISIBLE){
                viewer.setBlockMode(false);
                viewer.refresh(false, null);
            }else
                viewer.setBlockMode(true);
        }
    }

    public final Activity getActivity() {
        return (Activity)getContext();
    }

    /**
     * Falls back to the app name when released or no document is open. For doc type 1 with a sub
     * path, the result is the matching chapter title for EPUB2 or KOT, the file name for CHM, or
     * otherwise the sub path's file name. For type 3 the result is like "book.zip (1/12)" for page
     * index 0 of 12. Other open cases return null, and any exception or error returns the title as
     * built so far.
     */
    public String getTitle() {
        String title = null;
        if (released || viewer == null || !viewer.isOpen()) {
            title = getActivity().getString(R.string.app_name);
        } else {
            ArchivePath ap = ArchivePath.parse((String) viewer.doc.getBookId());
            String s = FileEntry.getFileName(ap.path);
            try {
                switch (viewer.getDocType()) {
                case 1:
                    if (ap.hasSubPath()) {
                        if (viewer.isFormat("EPUB2") 
                        		|| viewer.isFormat("KOT")) {
                            // Chapters are matched by path, case-insensitive; the table of
                            // contents is used when the chapter list is empty.
                            ChapterItem currentItem = viewer.doc.getCurrentChapter();
                            List<ChapterItem> chapters = viewer.doc.getChapters();
                            if(chapters == null || chapters.isEmpty())
                                chapters = viewer.doc.getToc();
                            if (chapters != null) {
                                for (ChapterItem chapterPosition : chapters) {
                                    if (chapterPosition != null && 
                                    		!StringUtils.isEmpty(chapterPosition.path) && 
                                    		chapterPosition.path.equalsIgnoreCase(currentItem.path)) {
                                        title = chapterPosition.title;
                                        break;
                                    }
                                }
                            }
                            // No chapter path matched the current chapter, so its own title is
                            // used.
                            if(title == null)
                                title = currentItem.title;
                        } else if (viewer.isChmFormat()) {
                            // use default
                        } else
                            title = FileEntry.getFileName(ap.subPath);
                        
                        if (title == null)
                            title = s;
                        return title;
                    }
                    break;
                case 3:
                    if (ap.hasSubPath()) {
                        DocObject docw = (DocObject) viewer.doc;
                        ImageDecoder d = docw.getDecoder();
                        long pos = docw.getPageIndex();
                        // Page index is zero-based, so one is added for display.
                        String pos_s = Long.toString(pos + 1);
                        String count_s = Long.toString(d.getPageCount());
                        return FileEntry.getFileName(ap.path) + " (" + pos_s + "/" + count_s + ")";
                    }
                    break;
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        return title;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Called after size or format changes; schedules a full redraw.
        repaintRegion(false, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Pending draw messages are removed before the handler is nulled, so a queued drawRegion
     * cannot run against the nulled drawer and viewer. After this, every invalidate overload does
     * nothing.
     */
    private void releaseResource() {
        DebugLog.debug("RESOURCE", "******AndroidKJFileView releaseResource");
        if (handler != null) {
			handler.removeCallbacksAndMessages(null);
        }
    	DocumentRenderRegistry.unregister(1);
        DocumentRenderRegistry.unregister(3);
        viewer = null;
        drawer = null;
        dirtyRect = null;
        clipRect = null;
        background = null;
        context = null;
        handler = null;
    }
    
	/**
	 * Forwards the listener to the text renderer created in initView.
	 */
	public void setHasAddedBookmark(AndroidTextDocumentRender.OnFunListener hasAddedListener) {
		if(textRender != null){
			textRender.setOnFunListener(hasAddedListener);
		}
	}
	
	
	
	/**
	 * Locks only the bookmark area so the tag is redrawn without repainting the page; the finally
	 * block posts the canvas even if drawing throws. A null canvas (no surface) skips the redraw.
	 */
	public void refreshBookmark() {
		if (textRender != null) {
			Canvas canvas  = null;
			try {
				Rect bookmarkRect = textRender.getBookmarkRect();
				canvas = holder.lockCanvas(bookmarkRect);
				if (canvas != null) {
					textRender.refreshBookmarkTag(canvas);
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas); 
				}
			}
		}
	}	
}
