/*
 * Turns touch events on the reader view into page-turn drags, taps, long presses and edge-strip
 * adjustments. Each gesture runs through the one reused DragHelper, defProxy. onPointDown resets
 * it and arms the long-press timer. onPointMove feeds it moves and, once its status is 3, calls
 * init to capture screenshots around a page turn and makes it the active proxy. onPointUp ends the
 * drag, then either handles a click or leaves the animation to draw, which paints it while proxy
 * is set and, at status 1, releases the bitmaps and may change chapter.
 */
package com.free.hot.os.android.model.tool;

import android.graphics.Bitmap;
import android.view.View;

import com.free.hot.cache.CharSpan;
import com.free.hot.cache.ContextMenu2;
import com.free.hot.cache.PdfDocument;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.HyperLink;
import com.free.hot.cache.Canvas2;
import com.free.hot.cache.Document;
import com.free.hot.cache.SketchesRender;
import com.free.hot.cache.ViewerController;
import com.free.hot.cache.ViewerOwner;
import com.free.hot.cache.TimerCallback;
import com.free.hot.cache.DocObject;
import com.free.hot.cache.BookDocument;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.reader.cache.tool.DocTool;
import com.free.hot.reader.cache.tool.ClickThreshold;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.main.PageTurnAnimation;
import com.free.hot.os.android.ui.main.CanvasTarget;

import java.util.TimerTask;

public class AndroidKJViewerDragTool extends DocTool implements SketchesRender {
    public static final String Name = "Text.DragTool";

    /**
     * Set in onCreate; getViewer and getSetting both go through it, so they return null until
     * then.
     */
    private Document doc;
    /**
     * Non-null only while a drag animation is live, and then it refers to defProxy;
     * getSketchesRender hands this tool to the viewer only while it is set.
     */
    private DragHelper proxy;
    private DragHelper defProxy = new DragHelper();

    /**
     * Last accepted pointer position; -1 marks no gesture in progress. It only changes on moves
     * larger than DragHelperConstant.MoveTolerance.
     */
    private float lastX = -1;
    private float lastY = lastX;

    private float pressX = lastX;
    private float pressY = lastX;

    private boolean zoomMode = false;

    private boolean isAutoScrollMode = false;
    /**
     * Strip hit by the current gesture, as returned by inZoomArea: 0 none, 1 left, 3 right.
     */
    private int hitZoomArea = 0;
    /**
     * Starting value (screen light or font size) that onZoom interpolates from; scaleBeforeZoom
     * holds the zoom ratio instead for docType 3, with 0 meaning not captured.
     */
    private int baseValue = 0;
    private float scaleBeforeZoom = 0;

    private Rect2 tmpArea = new Rect2();
    private TimerTask longPressTask = null;

    private final int NORMAL = 0;
    private final int BOF = 1;
    private final int EOF = 2;
    /**
     * Set by init before the page is turned and read by draw to decide whether a finished drag
     * crosses into another chapter.
     */
    private int curPos = NORMAL;

    /**
     * Screenshots before and after the page turn, drawn by the proxy; recycle returns them to the
     * PageTurnAnimation pool.
     */
    private Bitmap srcBmp;
    private Bitmap destBmp;

    @Override
    public boolean onPointDown(int id, int x, int y) {
        ViewerController viewer = getViewer();
        if (viewer != null) {
            ViewerOwner owner = viewer.getOwner();
            if (owner != null)
                owner.cancelAnimation();

            // Auto-scroll is stopped on press but remembered, so the following tap only leaves
            // that mode (see onClick) instead of acting on a zone.
            this.isAutoScrollMode = viewer.isAutoScrollMode();
            if (isAutoScrollMode)
                viewer.setNormalMode();

            pressX = lastX = x;
            pressY = lastY = y;

            zoomMode = false;
            hitZoomArea = 0;
            proxy = null;

            curPos = NORMAL;
            if (viewer.getDocType() == 3) {

            }

            Rect2 area = viewer.setting.screen.area;
            // defProxy is reused across gestures, so it is reset before begin; the long-press
            // timer is armed only when begin accepts the press.
            defProxy.init();
            if (defProxy.begin(lastX, lastY, area.width(), area.height())) {
                defProxy.recordPressTime();
                startLongPressTimer();
            } else {
                proxy = null;
            }
        }

        return true;
    }

    @Override
    public boolean onPointMove(int id, int x, int y) {
        ViewerController viewer = getViewer();
        Rect2 area = viewer.setting.screen.area;

        if (viewer != null) {
            // Jitter within MoveTolerance of the last accepted point is ignored, neither advancing
            // the drag nor updating lastX and lastY.
            if (Math.abs(lastX - x) > DragHelperConstant.MoveTolerance
                    || Math.abs(lastY - y) > DragHelperConstant.MoveTolerance) {
                lastX = x;
                lastY = y;

                // Status is sampled before the move is applied, so capture starts on a move that
                // finds the helper already at status 3.
                int status = defProxy.getStatus();
                defProxy.move(lastX, lastY, area.width(), area.height());

                if (status == 3) {
                    // init takes the screenshots and turns the document page once per gesture;
                    // later moves only repaint.
                    if (proxy == null) {
                        init(defProxy.getAction());
                        proxy = defProxy;
                    }

                    viewer.refresh(true, null);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        ViewerController viewer = getViewer();
        Rect2 area = viewer.setting.screen.area;

        // Clearing the positions keeps a stale point from being read by the long-press callback or
        // the next gesture.
        lastY = lastX = pressX = pressY = -1;
        if (defProxy == null) {
            zoomMode = false;
            hitZoomArea = 0;

            stopLongPressTimer();
            return true;
        }

        defProxy.end(x, y, area.width(), area.height());
        // Status 1 only repaints and 4 is handled as a tap, both returning early; 5 plays the
        // page-turn sound and then joins the common path below.
        switch (defProxy.getStatus()) {
            case 1: {
                viewer.setDirtyRect(null);
                viewer.refresh(true, null);

                zoomMode = false;
                hitZoomArea = 0;
                stopLongPressTimer();
                return true;
            }
            case 4:
                onClick(x, y);
                recycle();

                zoomMode = false;
                hitZoomArea = 0;
                stopLongPressTimer();
                return true;
            case 5:
                viewer.turnPageSoundPlay();
                break;
        }

        // A drag that ended before any move found status 3 still gets its capture and page turn
        // here, so draw can animate it.
        if (proxy == null) {
            init(defProxy.getAction());
            proxy = defProxy;
        }

        viewer.setDirtyRect(null);
        viewer.refresh(true, null);

        zoomMode = false;
        hitZoomArea = 0;
        stopLongPressTimer();
        return true;
    }

    private boolean inClickArea(float x, float y, int w, int h) {
        // Distance is measured from the last accepted point, not the press point; w and h do not
        // affect the result.
        if (Math.abs(lastX - x) <= ClickThreshold.distance
                && Math.abs(lastY - y) <= ClickThreshold.distance) {
            return true;
        } else {
            return false;
        }
    }

    protected void onClick(int x, int y) {
        ViewerController viewer = getViewer();
        //convert physical point to logic point
        int vArea = getSetting().screen.getHorizontalZone(x);
        int hArea = getSetting().screen.getVerticalZone(y);

        if (vArea == 0 || hArea == 0)
            return;

        if (!viewer.isOpen())
            return;

        // With non-zero orientation the two zone values are swapped so they follow the rotated
        // screen.
        if (viewer.setting.common.orientation != 0) {
            int tmp = vArea;
            vArea = hArea;
            hArea = tmp;
        }

        // Only docType 1 with reverseTurn keeps the vertical zone, and in orientation 0 it swaps 1
        // and 3 (a tap in zone 3 acts as zone 1); every other case uses the horizontal zone.
        if (viewer.getDocType() == 1 && viewer.setting.page.reverseTurn) {
            if (viewer.setting.common.orientation == 0) {
                if (hArea == 3) {
                    hArea = 1;
                } else if (hArea == 1) {
                    hArea = 3;
                }
            }
        } else {
            hArea = vArea;
        }
        //上面控制点击事件上下方向正确 xy

        //用户自动滚屏模式进行判断
        if (isAutoScrollMode) {
            isAutoScrollMode = false;
            viewer.refresh(true, null);
            return;
        }

        // A hyperlink under the tap takes priority over zone actions; it is highlighted and
        // repainted before the jump.
        HyperLink link = viewer.hitHyperLink(x, y);
        if (link != null) {
            link.highlighted = true;    //set link status as highlighted

            viewer.refresh(true, null);
            viewer.jumpToHyperLink(link);
            return;
        }

        // Zones 1 and 3 send viewer commands 117 and 116 only in full screen, otherwise the tap
        // just enters full screen; zone 2 toggles full screen.
        switch (hArea) {
            case 1:
                if (viewer.setting.isFullScreen()) {
                    viewer.onViewerCmd(117);
                } else {
                    getViewer().setFullScreen(true);
                }

                break;
            case 3:
                if (viewer.setting.isFullScreen()) {
                    viewer.onViewerCmd(116);
                } else {
                    getViewer().setFullScreen(true);
                }
                break;
            case 2:
                if (getViewer().setting.isFullScreen()) {
                    viewer.setFullScreen(false);
                } else {
                    viewer.setFullScreen(true);
                }
            default:
                break;
        }
    }

    /**
     * docType 1 casts doc to BookDocument and looks up the span under the point; with no span, the
     * menu is installed and command 131 issued only when longPressAction is 131. docType 3 shows a
     * menu without a span.
     */
    public void onLongClick(int x, int y) {
        ViewerController viewer = getViewer();
        if (viewer != null) {
            switch (viewer.getDocType()) {
                case 1:
                    CharSpan span = ((BookDocument) doc).getSpanAt(x, y);
                    ContextMenu2 menu = new ContextMenu2(viewer, x, y, span);
                    if (span != null) {
                        viewer.showContextMenu(menu);
                    } else {
                        if (viewer.setting.operation.longPressAction == 131) {
                            viewer.doc.setContextMenu(menu);

                            viewer.onViewerCmd(131);
                        }
                    }
                    break;
                case 3:
                    viewer.showContextMenu(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Left strip starts from screen light, falling back to 50 when it is negative; the right strip
     * starts from the zoom ratio for docType 3, otherwise from the font size.
     */
    protected void onZoomBegin(int x, int y) {
        ViewerController viewer = getViewer();
        if (hitZoomArea == 1) {
            baseValue = viewer.setting.common.screenLight;
            if (baseValue < 0)
                baseValue = 50;
        } else {
            if (viewer.getDocType() == 3) {
                scaleBeforeZoom = ((DocObject) doc).getZoomRatio();
            } else {
                baseValue = viewer.setting.txtTheme.font.size;
            }
        }
    }

    protected void onZoom(int x, int y) {
        // Once a strip is chosen, moves outside it are ignored rather than switching strips.
        if (inZoomArea(x, y) != hitZoomArea)
            return;

        ViewerController viewer = getViewer();
        // Upward travel from the press point, in drag units, halved. Example: 200 px up with a 100
        // px unit gives delta 1.0.
        float delta = pressY - y;
        delta /= viewer.setting.screen.getDragUnit();
        delta = delta / 2F;

        int min, max;
        if (hitZoomArea == 1) {
            min = 2;
            max = 100;
        } else {
            min = DocSetting.ProgressBounds.min;
            max = DocSetting.ProgressBounds.max;
        }

        int value;
        // Negative delta moves toward min and positive toward max, so a delta of ±1 reaches the
        // bound. Example: light 50, delta 0.5 gives 0.5*(100-50)+50 = 75; delta -0.5 gives
        // -0.5*(50-2)+50 = 26.
        if (delta < 0) {
            value = (int) (delta * (baseValue - min) + baseValue);
        } else {
            value = (int) (delta * (max - baseValue) + baseValue);
        }

        if (value < min)
            value = min;

        if (value > max)
            value = max;

        if (hitZoomArea == 1) {
            // Events fire only when the value differs from the current setting, so repeated moves
            // at the same value send nothing.
            if (viewer.setting.common.screenLight != value)
                viewer.fireQuickAdjustment(new QuickAdjustEvent(viewer, 1, value));
        } else {
            switch (viewer.getDocType()) {
                case 1:
                    if (viewer.setting.txtTheme.font.size != value)
                        viewer.fireQuickAdjustment(new QuickAdjustEvent(viewer, 2, value));
                    break;
                case 3:
                    if (scaleBeforeZoom > 0) {
                        // Ratio changes by 0.1 per twentieth of screen height dragged, clamped to
                        // 0.2–5 and sent as a percentage. Example: ratio 1.0 dragged up a quarter
                        // of the height gives offset 5, r 1.5, sent as 150.
                        int offset = (int) ((pressY - y) / (getViewer().setting.screen.area.height() / 20F));
                        float r = scaleBeforeZoom + offset * 0.1F;
                        PdfDocument pdf = (PdfDocument) doc;
                        if (r < 0.2F)
                            r = 0.2F;

                        if (r > 5)
                            r = 5;

                        if (r != pdf.getZoomRatio())
                            viewer.fireQuickAdjustment(new QuickAdjustEvent(viewer, 3, (int) (r * 100)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void onZoomEnd(int x, int y) {
        // Closing event uses the same id as the adjustments (1 left strip, 2 font size for docType
        // 1, 3 otherwise); the last path also repaints and clears scaleBeforeZoom.
        int id = 0;

        ViewerController viewer = getViewer();
        if (hitZoomArea == 1) {
            id = 1;
        } else {
            if (viewer.getDocType() == 1) {
                id = 2;
            } else {
                getViewer().refresh(false, null);
                id = 3;
                scaleBeforeZoom = 0;
            }
        }

        viewer.fireQuickAdjustment(new QuickAdjustEvent(viewer, id));
    }

    /**
     * The first call of a gesture picks the strip and captures the base value; later calls adjust.
     * Returns false only when the point lies in no strip.
     */
    private boolean zoomProc(int x, int y) {
        if (hitZoomArea == 0) {
            hitZoomArea = inZoomArea(x, y);
            if (hitZoomArea != 0) {
                onZoomBegin(x, y);
                return true;
            } else {
                return false;
            }
        }

        onZoom(x, y);
        return true;
    }

    protected int inZoomArea(int x, int y) {
        ViewerController viewer = getViewer();
        Rect2 area = viewer.setting.screen.area;
        // Strips are an eighth of the shorter side wide and inset by that size top and bottom; the
        // right strip is tested first. Example: an 800x1280 area gives 100 px strips.
        int size = Math.min(area.width(), area.height()) / 8;
        if (viewer.setting.operation.rightZoomEnabled) {
            tmpArea.set(area.right - size, area.top + size, area.right, area.bottom - size);
            if (tmpArea.contains(x, y))
                return 3;
        }

        if (viewer.setting.operation.leftZoomEnabled) {
            tmpArea.set(area.left, area.top + size, area.left + size, area.bottom - size);
            if (tmpArea.contains(x, y))
                return 1;
        }

        return 0;
    }

    @Override
    public SketchesRender getSketchesRender() {
        return proxy == null ? null : this;
    }

    @Override
    public void draw(Canvas2 c, Document doc, Rect2 clip, Rect2 dirty) {
        if (proxy != null
                && srcBmp != null
                && destBmp != null) {

            ViewerController viewer = getViewer();
            Rect2 area = viewer.setting.screen.area;

            // The canvas must be a CanvasTarget for this cast.
            proxy.draw(((CanvasTarget) c).canvas, srcBmp, destBmp, area.width(), area.height());
            switch (proxy.getStatus()) {
                case 1:
                    // The action is read before recycle clears proxy. A finished drag with action
                    // -1 at the end of the book, or 1 at the start, moves to the next or previous
                    // chapter.
                    int action = proxy.getAction();
                    recycle();

                    hitZoomArea = 0;
                    viewer.setDirtyRect(null);
                    viewer.refresh(true, null);

                    switch (action) {
                        case -1:
                            if (curPos == EOF) {
                                viewer.turnToNextChapter();
                                viewer.fireEndOfFileEvent(null);
                            }
                            break;
                        case 1:
                            if (curPos == BOF) {
                                viewer.turnToPreChapter();
                                viewer.fireBeginOfFileEvent(null);
                            }
                            break;
                    }
                    break;

                case 5:
                    viewer.setDirtyRect(null);
                    viewer.refresh(true, null);
                    break;
            }
        }
    }

    @Override
    public void onActive() {
        setEmpty();
    }

    @Override
    public void onCreate(Document doc) {
        this.doc = doc;
    }

    @Override
    public void onDeactive() {
        setEmpty();
    }

    /**
     * Clears all gesture state and releases any capture; used on both activation and deactivation.
     */
    private void setEmpty() {
        proxy = null;

        lastY = lastX = -1;
        pressY = pressX = lastY;

        zoomMode = false;
        hitZoomArea = 0;
        scaleBeforeZoom = 0;

        recycle();
    }

    @Override
    public CharSequence getName() {
        return Name;
    }

    private void init(int action) {
        // Does nothing without an open document. For actions -1 and 1 it shoots the view, turns
        // the page and shoots again, leaving the document on the new page; other actions capture
        // nothing.
        if (doc == null || !doc.isOpen())
            return;

        recycle();
        AndroidKJViewer viewer = (AndroidKJViewer) getViewer();
        View v = viewer.getActiveView();

        // End of book is checked first, so a book that is at both ends counts as EOF.
        if (viewer.doc.isEndOfBook()) {
            curPos = EOF;
        } else if (viewer.doc.isStartOfBook()) {
            curPos = BOF;
        } else {
            curPos = NORMAL;
        }

        // capture the page before and after turning for the drag animation
        switch (action) {
            case -1:
                srcBmp = viewer.createScreenShots(v);
                doc.nextPage();
                destBmp = viewer.createScreenShots(v);
                break;
            case 1:
                srcBmp = viewer.createScreenShots(v);
                doc.prevPage();
                destBmp = viewer.createScreenShots(v);
                break;
        }
    }

    private void recycle() {
        // Called before every new capture and when a drag finishes, so bitmaps go back to the pool
        // and proxy is dropped.
        PageTurnAnimation.poolBitmap(srcBmp);
        PageTurnAnimation.poolBitmap(destBmp);

        srcBmp = destBmp = null;
        if (proxy != null) {
            proxy.recycle();
            proxy = null;
        }
    }

    final DocSetting getSetting() {
        return doc == null ? null : doc.getViewer().setting;
    }

    public final ViewerController getViewer() {
        return doc == null ? null : doc.getViewer();
    }

    protected void startLongPressTimer() {
        // Armed only when longPressAction is 131. After ClickThreshold.longPress it acts only if
        // defProxy is still at status 2, then drops any capture, resets the helper and long-clicks
        // at the last point rounded to the nearest pixel.
        stopLongPressTimer();
        if (getViewer().setting.operation.longPressAction == 131) {
            longPressTask = getViewer().createTimerTask(ClickThreshold.longPress, 1L, new TimerCallback() {
                @Override
                public void onTimer(TimerTask task) {
                    stopLongPressTimer();
                    if (defProxy != null) {
                        if (defProxy.getStatus() == 2) {
                            proxy = null;
                            recycle();
                            defProxy.resetStatus();
                            onLongClick((int) (lastX + 0.5F), (int) (lastY + 0.5F));
                        }
                    }
                }
            });
        }
    }

    protected void stopLongPressTimer() {
        if (longPressTask != null)
            longPressTask.cancel();
        longPressTask = null;
    }
}
