/*
 * Hosts a document viewer as an Android view: it binds to an AndroidKJViewer through attachViewer,
 * forwards drawing, keys and touches to it, and plays bitmap page-turn animations. While animator
 * is non-null, draw hands the canvas to the viewer's animation drawing and onDraw paints nothing;
 * otherwise onDraw passes the clip bounds as the dirty rectangle and lets the viewer draw through
 * a CanvasTarget. handleEvent takes a before bitmap, runs the command through handleKeyCommand,
 * takes an after screenshot and starts an animation between them. Most handlers dereference
 * viewer, so attachViewer must run with attach true before drawing or input arrive.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.cache.ViewerOwner;
import com.free.hot.cache.ThemeListener;
import com.free.hot.cache.DocObject;
import com.free.hot.cache.DocumentRenderRegistry;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.ContextMenu2;
import com.free.hot.core.cache.settings.AnimationEffect;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.reader.filetype.format.decoder.ImageDecoder;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidKJViewerEventListener;
import com.free.hot.os.android.model.AndroidPicDocumentRender;
import com.free.hot.os.android.model.AndroidTextDocumentRender;
import com.free.hot.os.android.util.StringUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ViewerOwner so the viewer can call back for repaints, command handling and animation
 * cancel, while the same view feeds Android key and touch input into the viewer.
 */
public class AndroidKJFileView2 extends View implements ViewerOwner {
   protected AndroidKJViewer viewer = null;
   /**
    * Non-null only while a page-turn animation runs; it is cleared once it reports recycled, on
    * cancelAnimation and on detach.
    */
   protected PageTurnAnimation animator = null;
   protected ThemeListener viewerListener = null;
   /**
    * Adapter passed to viewer.draw; setTarget rebinds it to the current canvas on every onDraw.
    */
   protected CanvasTarget drawer = new CanvasTarget();
   /**
    * Reused on each draw to carry the canvas clip bounds into the viewer's dirty rectangle.
    */
   private Rect2 dirtyRect = new Rect2();
   /**
    * Set when the latest key pressed was the menu key (82); onKeyUp opens the options menu only
    * while this is still set, so a key-up with no matching down does nothing.
    */
   private boolean menuKeyDown = false;
   private Boolean cachedFlag = null;
   /**
    * Looked up on the first non-down, non-up touch event and cached for later events.
    */
   private Method pointerXMethod;
   private Method pointerYMethod;
   private Method pointerCountMethod;
   private Rect clipRect = new Rect();

   public AndroidKJFileView2(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init();
   }

   /**
    * Registers the Android text renderer under document type 1 and the picture renderer under type
    * 3 each time a view is built; being focusable in touch mode lets key events reach onKeyDown
    * and onKeyUp.
    */
   private final void init() {
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      DocumentRenderRegistry.register(1, new AndroidTextDocumentRender());
      DocumentRenderRegistry.register(3, new AndroidPicDocumentRender());
   }

   @Override
   public void applyViewSettings() {
      if(this.viewer != null) {
         this.viewer.changeViewBkg(this, false);
      }

   }

   public void draw(Canvas canvas) {
      // During an animation the normal View draw path, and with it onDraw, is skipped; the viewer
      // paints the animation frame itself, and the animator is dropped once it reports recycled so
      // the next frame draws normally.
      if(this.animator == null) {
         super.draw(canvas);
      } else {
         this.viewer.bmpAnimatorDraw(this, canvas, this.animator);
         if(this.animator.isRecycled()) {
            this.animator = null;
         }
      }

   }

   protected void onDraw(Canvas canvas) {
      if(this.animator == null) {
         // getClipBounds returns false for an empty clip, and the viewer then gets a null dirty
         // rectangle; otherwise the clip is copied into dirtyRect.
         if(!canvas.getClipBounds(this.clipRect)) {
            this.viewer.setDirtyRect((Rect2)null);
         } else {
            this.dirtyRect.set(this.clipRect.left, this.clipRect.top, this.clipRect.right, this.clipRect.bottom);
            this.viewer.setDirtyRect(this.dirtyRect);
         }

         this.drawer.setTarget(this, canvas);
         this.viewer.draw(this.drawer);
      }
   }

   @Override
   public void repaintRegion(boolean forceUpdate, Rect2 rect) {
      // Invalidation happens only on the main thread; a call from any other thread returns without
      // scheduling a redraw. A null rect repaints the whole view.
      if(Looper.getMainLooper().equals(Looper.myLooper())) {
         if(rect == null) {
            this.invalidate();
         } else {
            this.invalidate(rect.left, rect.top, rect.right, rect.bottom);
         }
      }

   }

   @Override
   public void attachViewer(ViewerController viewer, boolean attach) {
      // Attaching wires a new event listener, makes this view the viewer's owner and applies
      // background settings; detaching first stops any animation, then unhooks the listener and
      // clears the owner.
      if(attach) {
         this.viewer = (AndroidKJViewer)viewer;
         this.viewerListener = new AndroidKJViewerEventListener(this.viewer);
         viewer.addListener(this.viewerListener);
         viewer.setOwner(this);
         this.applyViewSettings();
      } else {
         if(this.animator != null) {
            this.animator.release();
            this.animator = null;
         }

         if(this.viewerListener != null) {
            viewer.removeListener(this.viewerListener);
            this.viewerListener = null;
         }

         viewer.setOwner((ViewerOwner)null);
      }

   }

   /**
    * Performs the document action behind a command: 109, 123 and 124 reapply the view background,
    * 116 moves to the next page and 117 to the previous one; any other command changes nothing.
    */
   private final void handleKeyCommand(int keyCommand) {
      switch(keyCommand) {
      case 109:
         this.viewer.changeViewBkg(this, false);
         return;
      case 116:
         // A page turn leaves a non-normal viewer mode first, but only for document type 1 and
         // only when the option to exit auto-scroll on page turn is on.
         if(!this.viewer.isNormalMode() && this.viewer.getDocType() == 1 && this.viewer.setting.readingOptions.isExitAutoScrollOnPageTurn()) {
            this.viewer.setNormalMode();
         }

         this.viewer.doc.nextPage();
         return;
      case 117:
         if(!this.viewer.isNormalMode() && this.viewer.getDocType() == 1 && this.viewer.setting.readingOptions.isExitAutoScrollOnPageTurn()) {
            this.viewer.setNormalMode();
         }

         this.viewer.doc.prevPage();
         return;
      case 123:
      case 124:
         this.viewer.changeViewBkg(this, false);
         return;
      default:
      }
   }

   @Override
   public boolean handleEvent(int keyCommand, Object params) {
      switch(keyCommand) {
      case 105:
      case 106:
      case 109:
      case 116:
      case 117:
      case 120:
      case 123:
      case 124:
         // The page-turn sound plays for 116 and 117 even when no animation follows.
         if(keyCommand == 116 || keyCommand == 117) {
            this.viewer.turnPageSoundPlay();
         }

         // Commands are animated only for an open document whose active view is this one; while an
         // animation runs the command is swallowed and true is returned.
         if(this.viewer.isOpen() && this.viewer.getActiveView() == this) {
            if(this.animator != null) {
               return true;
            }

            AnimationEffect effect = this.viewer.getAnimationFX(keyCommand);
            if(effect != null && effect.isEnabled()) {
               // Background commands (105, 106, 109, 123, 124) animate from viewer.lastScreen,
               // which is consumed here; the other commands instead screenshot the current screen
               // before acting.
               Bitmap from = this.viewer.lastScreen;
               switch(keyCommand) {
               case 105:
               case 106:
               case 109:
               case 123:
               case 124:
                  this.viewer.lastScreen = null;
                  break;
               default:
                  from = this.viewer.createScreenShots(this);
               }

               // When the effect is missing or disabled, or there is no starting bitmap, false is
               // returned and handleKeyCommand is never called. Otherwise the command runs between
               // two screenshots; if createBmpAnimator yields nothing the view just redraws in its
               // new state, and true is returned either way.
               if(from != null) {
                  this.handleKeyCommand(keyCommand);
                  Bitmap to = this.viewer.createScreenShots(this);
                  this.animator = this.viewer.createBmpAnimator(from, to, effect);
                  if(this.animator != null) {
                     this.animator.startAnimation(this);
                  } else {
                     this.invalidate();
                  }

                  return true;
               }
            }
         }

         return false;
      default:
         return false;
      }
   }

   @Override
   public void cancelAnimation() {
      // Releases a running animation, then repaints the whole view so the static page is drawn
      // again.
      if(this.animator != null) {
         this.animator.release();
         this.animator = null;
         this.repaintRegion(true, (Rect2)null);
      }

   }

   @Override
   public boolean handleKey(int keyCommand) {
      return false;
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      this.menuKeyDown = keyCode == 82;
      // Back in auto-scroll mode only returns to normal mode and is consumed; other keys go to the
      // viewer first and fall back to the default View handling when it declines.
      if(keyCode == KeyEvent.KEYCODE_BACK && this.viewer.isAutoScrollMode()) {
         this.viewer.setNormalMode();
         return true;
      }

      return this.viewer.onKeyDown(keyCode)?true:super.onKeyDown(keyCode, event);
   }

   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if(this.viewer.onKeyUp(keyCode)) {
         return true;
      } else if(keyCode == 82 && this.menuKeyDown) {
         if(this.viewer.isOpen()) {
            this.viewer.doc.setContextMenu((ContextMenu2)null);
         }

         this.viewer.showOptionsMenu(13);
         this.menuKeyDown = false;
         return true;
      } else {
         return super.onKeyUp(keyCode, event);
      }
   }

   public boolean onTouchEvent(MotionEvent event) {
      boolean result = true;
      int pointerCount = -1;
      int p0x = -1;
      int p0y = -1;
      int p1x = -1;
      int p1y = -1;
      // With an open document, single-pointer down and up go straight to the viewer as pointer 0
      // at the event coordinates.
      if(this.viewer.isOpen()) {
         int action = event.getAction();
         switch(action) {
         case 0:
            this.viewer.onPointDown(0, (int)event.getX(), (int)event.getY());
            return true;
         case 1:
            this.viewer.onPointUp(0, (int)event.getX(), (int)event.getY());
            return true;
         default:
            // multi-touch data is read through reflection
            try {
               if(this.pointerXMethod == null) {
                  this.pointerXMethod = MotionEvent.class.getMethod("getX", new Class[]{Integer.TYPE});
               }

               if(this.pointerYMethod == null) {
                  this.pointerYMethod = MotionEvent.class.getMethod("getY", new Class[]{Integer.TYPE});
               }

               if(this.pointerCountMethod == null) {
                  this.pointerCountMethod = MotionEvent.class.getMethod("getPointerCount", new Class[0]);
               }

               // Coordinates are read only when two or more pointers are down; any reflection
               // failure sets pointerCount to 1 so the single-pointer path is taken.
               pointerCount = ((Integer)this.pointerCountMethod.invoke(event, new Object[0])).intValue();
               if(pointerCount > 1) {
                  p0x = (int)((Float)this.pointerXMethod.invoke(event, new Object[]{Integer.valueOf(0)})).floatValue();
                  p0y = (int)((Float)this.pointerYMethod.invoke(event, new Object[]{Integer.valueOf(0)})).floatValue();
                  p1x = (int)((Float)this.pointerXMethod.invoke(event, new Object[]{Integer.valueOf(1)})).floatValue();
                  p1y = (int)((Float)this.pointerYMethod.invoke(event, new Object[]{Integer.valueOf(1)})).floatValue();
               }
            } catch (Exception e) {
               pointerCount = 1;
            }

            // The low byte holds the masked action: move (2) goes to onPointMove for one pointer
            // or onPoint2Move with the first two pointers' coordinates; pointer down (5) and
            // pointer up (6) are reported only when at least two pointers exist; cancel (3),
            // outside (4) and anything else get the default View handling.
            switch(action & 255) {
            case 2:
               if(pointerCount < 2) {
                  this.viewer.onPointMove(0, (int)event.getX(), (int)event.getY());
               } else {
                  this.viewer.onPoint2Move(0, p0x, p0y, p1x, p1y);
               }

               return true;
            case 3:
            default:
               result = super.onTouchEvent(event);
               return result;
            case 4:
               result = super.onTouchEvent(event);
               return result;
            case 5:
               if(pointerCount > 1) {
                  this.viewer.onPoint2Down(0, p0x, p0y, p1x, p1y);
               }

               return true;
            case 6:
               if(pointerCount > 1) {
                  this.viewer.onPoint2Up(0, p0x, p0y, p1x, p1y);
               }

               return true;
            }
         }
      } else {
         // With no document open, lifting a finger toggles full-screen mode before the default
         // handling runs.
         if(event.getAction() == MotionEvent.ACTION_UP) {
            this.viewer.setFullScreen(!this.viewer.setting.isFullScreen());
         }

         result = super.onTouchEvent(event);
         return result;
      }
   }

   public boolean onTrackballEvent(MotionEvent event) {
      return super.onTrackballEvent(event);
   }

   protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // Acts only when the block-when-hidden option is on: becoming visible (0) clears block mode
      // and refreshes the whole view, any other visibility turns block mode on.
      if(this.viewer.setting.readingOptions.isBlockWhenHidden()) {
         if(visibility == 0) {
            this.viewer.setBlockMode(false);
            this.viewer.refresh(false, (Rect2)null);
         } else {
            this.viewer.setBlockMode(true);
         }
      }

   }

   public final Activity getActivity() {
      // Casts the context, so the view must be created with an Activity context.
      return (Activity)this.getContext();
   }

   public String getTitle() {
      String title;
      // Starts from the display name of the book's archive path and refines it by document type;
      // any exception or error during refinement leaves the title as computed so far.
      if(this.viewer.isOpen()) {
         ArchivePath archivePath = ArchivePath.parse((String)this.viewer.doc.getBookId());
         title = FileEntry.getDisplayName(archivePath.path);

         try {
            DocObject doc;
            ChapterItem ch;
            List<ChapterItem> toc;
            findChapter:
            switch(this.viewer.getDocType()) {
            case 1:
               // For type 1 inside an archive: EPUB2 and KOT take the title of the
               // table-of-contents entry whose path matches the current chapter, ignoring case,
               // falling back to the chapter list when the table is null or empty; other non-CHM
               // formats use the inner file's name, and CHM keeps the archive name.
               if(archivePath.hasSubPath()) {
                  if(!this.viewer.isFormat("EPUB2") && !this.viewer.isFormat("KOT")) {
                     if(!this.viewer.isChmFormat()) {
                        title = FileEntry.getDisplayName(archivePath.subPath);
                     }
                     break;
                  }

                  ch = this.viewer.doc.getCurrentChapter();
                  toc = this.viewer.doc.getToc();
                  if(toc == null || toc.isEmpty()) {
                     toc = this.viewer.doc.getChapters();
                  }

                  if(toc == null) {
                     break;
                  }

                  // Entries are scanned in order and the first match wins; null entries and
                  // entries with an empty path are skipped, and with no match the title is
                  // unchanged.
                  Iterator iterator = toc.iterator();

                  while(true) {
                     ChapterItem item;
                     do {
                        if(!iterator.hasNext()) {
                           break findChapter;
                        }

                        item = (ChapterItem)iterator.next();
                     } while(item == null || StringUtils.isEmpty(item.path) || !item.path.equalsIgnoreCase(ch.path));

                     title = item.title;
                     break findChapter;
                  }
               }
               break;
            case 3:
               // Type 3 inside an archive appends a one-based page counter, e.g. page index 4 of
               // 12 pages gives "name (5/12)".
               if(archivePath.hasSubPath()) {
                  doc = (DocObject)this.viewer.doc;
                  ImageDecoder decoder = doc.getDecoder();
                  title = FileEntry.getDisplayName(archivePath.path) + " (" + (doc.getPageIndex() + 1L) + "/" + decoder.getPageCount() + ")";
               }
            }
         } catch (Exception e) {
            ;
         } catch (Error e) {
            ;
         }

         return title;
      }

      // With no document open the application name is the title.
      title = this.getActivity().getString(R.string.app_name);
      return title;
   }
}
