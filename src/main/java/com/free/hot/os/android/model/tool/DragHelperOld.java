/*
 * Drives a page-curl effect: touch calls to begin, move and end, or turnPage for a programmatic
 * turn, step a small state machine and recompute the fold geometry, and draw paints the current
 * frame from two page bitmaps. The screen corner nearest the first touch becomes the anchor, and
 * each drag step places that corner at the given point. The fold is the perpendicular bisector
 * between the anchor corner and that point, and it yields two clip paths and a bitmap matrix that
 * are kept in fields for drawImpl to read. Status goes Idle, Ready, Drag, then Ani or OnClick, and
 * only draw returns Ani to Idle, so the caller must keep calling draw until isIdle is true.
 */
package com.free.hot.os.android.model.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.free.hot.reader.cache.tool.ClickThreshold;

/**
 * 类描述：翻页动画，支持横屏，绘制阴影
 */
public final class DragHelperOld {

    /**
     * Maps a page bitmap onto the curled flap so that one chosen bitmap corner lands on pointX[0],
     * pointY[0]; each drag method rebuilds it.
     */
    private Matrix imgMatrix = new Matrix();
    private Paint paint = new Paint();
    /**
     * Non-null only in the straight-edge case, where the flap is an axis-aligned strip; drawImpl
     * uses null to choose triangle shadows instead of vertical strip shadows.
     */
    private RectF imgClipBound;
    private Path imgClipPath;
    /**
     * The part of the page still lying flat and not hidden under the flap; the front bitmap is
     * drawn only inside it.
     */
    private Path imgRevClipPath;
    private ColorMatrixColorFilter filter;
    /**
     * Index 0 is the dragged corner, index 1 is where the fold meets the vertical side edge, and
     * index 2 is where it meets the top or bottom edge.
     */
    private float[] pointX = {-1, -1, -1};
    private float[] pointY = {-1, -1, -1};
    private int anchor = 0;
    public static final int Action_None = 0;
    public static final int Action_Next = -1;
    public static final int Action_Prev = 1;
    private int action = Action_None;
    public static final int Status_Idle = 1;
    public static final int Status_Ready = 2;
    public static final int Status_Drag = 3;
    public static final int Status_OnClick = 4;
    public static final int Status_Ani = 5;
    private int status = Status_Idle;
    private static final int Anchor_LeftTop = 1;
    private static final int Anchor_RightTop = 2;
    private static final int Anchor_LeftBottom = 3;
    private static final int Anchor_RightBottom = 4;
    /**
     * Used by the drag methods to turn atan radians into degrees.
     */
    private static final double PI = 3.141592502593994;
    private float angle = 0.0f;
    /**
     * Set only in begin and never updated by move, so the tap tolerance is always measured from
     * the first touch point.
     */
    private float lastX, lastY;
    private long pressTime;
    private long aniStartTime = 0;
    private float aniFromX, aniFromY, aniToX, aniToY;
    private Interpolator aniInterpolator;
    /**
     * ANDing with 0x00ffffff zeroes alpha so both gradient ends are transparent, and ANDing with
     * 0x80ffffff keeps only the top alpha bit, so the middle stop is at most half opaque.
     */
    private int[] bgShadowColors = new int[]{DragHelperConstant.ShadowColorBold & 0x00ffffff,
            DragHelperConstant.ShadowColorBold & 0x80ffffff, DragHelperConstant.ShadowColorBold & 0x00ffffff};
    private int[] edgeShadowColors = new int[]{DragHelperConstant.ShadowColorLight & 0x00ffffff,
            DragHelperConstant.ShadowColorLight & 0x80ffffff, DragHelperConstant.ShadowColorLight & 0x00ffffff};

    /**
     * True when the touch started in the middle third of the height; the drag methods then pin the
     * corner's y to the top or bottom edge.
     */
    private boolean isLockMode = false;

    /** @param isGrey 是否转成灰度*/
    public DragHelperOld(boolean isGrey) {
        ColorMatrix cm = new ColorMatrix();
        if (!isGrey) {
            // Identity scaling with 119 added to each of red, green and blue, which lightens the
            // flap; alpha is left as is.
            cm.set(new float[]{1, 0, 0, 0, 119, 0, 1, 0, 0, 119, 0, 0, 1, 0, 119, 0, 0, 0, 1, 0});
        } else {
            // Keeps 20% of the original saturation.
            cm.setSaturation(0.2f);
        }
        filter = new ColorMatrixColorFilter(cm);
    }

    public boolean isIdle() {
        return status == Status_Idle;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Needed after a tap ends in OnClick, because begin only starts from Idle and draw never
     * leaves OnClick.
     */
    public void resetStatus() {
        status = Status_Idle;
        action = Action_None;
    }

    public int getAction() {
        return action;
    }

    /**
     * Must be called on touch down before end, otherwise pressTime stays 0 and the time test in
     * inClickArea fails, so no tap is ever detected.
     */
    public void recordPressTime() {
        pressTime = System.currentTimeMillis();
    }

    /**
     * Starts a gesture only from Idle and returns false otherwise; it returns dragImpl's result,
     * which is true for every anchor begin can choose.
     */
    public boolean begin(float x, float y, int w, int h) {
        if (isIdle()) {
            action = Action_None;
            status = Status_Ready;
            lastX = x;
            lastY = y;

            // Integer halves are used, so a touch exactly on a midline counts as left or top.
            if (x <= w / 2) {
                anchor = y <= h / 2 ? Anchor_LeftTop : Anchor_LeftBottom;
            } else {
                anchor = y <= h / 2 ? Anchor_RightTop : Anchor_RightBottom;
            }

            switch (anchor) {
                case Anchor_LeftTop:
                case Anchor_LeftBottom:
                    // The band uses integer thirds; for h = 1600 it spans y 533 to 1066.
                    isLockMode = (y >= h / 3) && (y <= h / 3 * 2);
                    action = Action_Prev;
                    break;
                case Anchor_RightTop:
                case Anchor_RightBottom:
                    isLockMode = (y >= h / 3) && (y <= h / 3 * 2);
                    action = Action_Next;
                    break;
                default:
                    isLockMode = false;
                    action = Action_None;
                    break;
            }

            // Geometry is computed now although draw paints nothing while the status is Ready.
            return dragImpl(x, y, w, h);
        }
        return false;
    }

    public boolean move(float x, float y, int w, int h) {
        switch (status) {
            case Status_Ready:
                // Movement beyond the click tolerance promotes the gesture to Drag; within it, the
                // status stays Ready and nothing is redrawn.
                if (!inClickArea(x, y, w, h)) {
                    status = Status_Drag;
                    return dragImpl(x, y, w, h);
                }
                break;
            case Status_Drag:
                return dragImpl(x, y, w, h);
        }
        return false;
    }


    public boolean end(float x, float y, int w, int h) {
        boolean isInClickArea = false, doTurn = false;
        switch (status) {
            // Falls through on purpose: the tap test must run before the shared reset below clears
            // lastX, lastY and pressTime, which inClickArea reads.
            case Status_Ready:
                isInClickArea = inClickArea(x, y, w, h);
            case Status_Drag:
                lastX = lastY = -1;
                pressTime = 0;
                break;
            // Idle, OnClick or Ani release events return false and leave every field unchanged.
            default:
                return false;
        }

        if (!isInClickArea) {
            // The two terms are equal, so the rollback radius is sqrt(2) times RollbackTolerance
            // times the longer side; with r = 1000 that is about 1414 × RollbackTolerance pixels
            // from the anchor corner.
            float r = w > h ? w : h;
            float r1 = DragHelperConstant.RollbackTolerance * r;
            float r2 = r * DragHelperConstant.RollbackTolerance;
            float tr2 = r1 * r1 + r2 * r2;

            // 松手点离锚点角足够近时回滚，否则翻页
            switch (anchor) {
                case Anchor_LeftTop:
                    doTurn = !(x * x + y * y <= tr2);
                    break;
                case Anchor_RightTop:
                    doTurn = !((x - w) * (x - w) + y * y <= tr2);
                    break;
                case Anchor_LeftBottom:
                    doTurn = !(x * x + (h - y) * (h - y) <= tr2);
                    break;
                case Anchor_RightBottom:
                    doTurn = !((x - w) * (x - w) + (h - y) * (h - y) <= tr2);
                    break;
                default:
                    doTurn = true;
                    break;
            }
        }

        // Set before the branches so the turn and rollback paths animate; the tap branch
        // overwrites it with OnClick.
        status = Status_Ani;
        aniFromX = x;
        aniFromY = y;
        aniStartTime = System.currentTimeMillis();
        aniInterpolator = new LinearInterpolator();

        if (isInClickArea) {
            status = Status_OnClick;
        } else if (doTurn) {
            // Portrait turns slide the flap a full width sideways at the release height; for
            // example, a LeftTop release at (300, 500) with w = 1000 ends at (1300, 500).
            // Landscape turns end on the opposite corner of the same edge.
            switch (anchor) {
                case Anchor_LeftTop:
                    if (w > h) {
                        aniToX = w;
                        aniToY = 0;
                    } else {
                        aniToX = aniFromX + w;
                        aniToY = y;
                    }
                    break;
                case Anchor_LeftBottom:
                    if (w > h) {
                        aniToX = w;
                        aniToY = h;
                    } else {
                        aniToX = aniFromX + w;
                        aniToY = y;
                    }
                    break;
                case Anchor_RightTop:
                    if (w > h) {
                        aniToX = 0;
                        aniToY = 0;
                    } else {
                        aniToX = aniFromX - w;
                        aniToY = y;
                    }
                    break;
                case Anchor_RightBottom:
                    if (w > h) {
                        aniToX = 0;
                        aniToY = h;
                    } else {
                        aniToX = aniFromX - w;
                        aniToY = y;
                    }
                    break;
            }
        } else {
            // Action becomes None so the caller can tell that the page was not turned.
            action = Action_None;
            switch (anchor) {
                case Anchor_LeftTop:
                    // Released near the top edge, the corner goes home to (0, 0), which lands in
                    // the strip branch with zero width. Otherwise it stops one pixel past
                    // EdgeTolerance, so the last frame stays in the triangle branch.
                    if (aniFromY <= DragHelperConstant.EdgeTolerance) {
                        aniToX = 0;
                        aniToY = 0;
                    } else {
                        aniToX = aniToY = DragHelperConstant.EdgeTolerance + 1;
                    }
                    break;
                case Anchor_LeftBottom:
                    // A release at least EdgeTolerance above the bottom returns to a point just
                    // inside the triangle branch (y = h − EdgeTolerance − 1); a release closer to
                    // the bottom returns to the corner itself.
                    if (aniFromY + DragHelperConstant.EdgeTolerance <= h) {
                        aniToX = DragHelperConstant.EdgeTolerance + 1;
                        aniToY = h - DragHelperConstant.EdgeTolerance - 1;
                    } else {
                        aniToX = 0;
                        aniToY = h;
                    }
                    break;
                case Anchor_RightTop:
                    if (aniFromY <= DragHelperConstant.EdgeTolerance) {
                        aniToX = w;
                        aniToY = 0;
                    } else {
                        aniToX = w - DragHelperConstant.EdgeTolerance - 1;
                        aniToY = DragHelperConstant.EdgeTolerance + 1;
                    }
                    break;
                case Anchor_RightBottom:
                    if (aniFromY + DragHelperConstant.EdgeTolerance <= h) {
                        aniToX = w - DragHelperConstant.EdgeTolerance - 1;
                        aniToY = h - DragHelperConstant.EdgeTolerance - 1;
                    } else {
                        aniToX = w;
                        aniToY = h;
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * All three limits must hold: both axis offsets from the first touch within
     * ClickThreshold.distance and the time since recordPressTime within ClickThreshold.time.
     */
    private boolean inClickArea(float x, float y, int w, int h) {
        return (Math.abs(lastX - x) <= ClickThreshold.distance)
                && (Math.abs(lastY - y) <= ClickThreshold.distance)
                && ((System.currentTimeMillis() - pressTime) <= ClickThreshold.time);
    }

    /**
     * Starts an animation without a drag, from a point offset inward from the bottom-right (Next)
     * or top-left (Prev) corner; it does not reset isLockMode left by an earlier begin.
     */
    public void turnPage(int action, int w, int h) {
        status = Status_Ani;
        aniStartTime = System.currentTimeMillis();
        aniInterpolator = new LinearInterpolator();
        this.action = action;
        switch (action) {
            case Action_Next:
                aniFromX = (1 - DragHelperConstant.TurnPageOffX) * w;
                aniFromY = (1 - DragHelperConstant.TurnPageOffY) * h;
                // (1 − a)w − (a + 1)w = −2aw, where a is TurnPageOffX, so the corner ends 2aw left
                // of the screen; for Prev, aw + (a + 1)w = (2a + 1)w, which is 2aw past the right
                // edge.
                aniToX = aniFromX - (DragHelperConstant.TurnPageOffX + 1) * w;
                // In landscape the corner slides down to the bottom edge; in portrait it keeps its
                // height.
                aniToY = w > h ? h : aniFromY;
                anchor = Anchor_RightBottom;
                break;
            case Action_Prev:
                aniFromX = DragHelperConstant.TurnPageOffX * w;
                aniFromY = DragHelperConstant.TurnPageOffY * h;
                aniToX = aniFromX + (DragHelperConstant.TurnPageOffX + 1) * w;
                aniToY = w > h ? 0 : aniFromY;
                anchor = Anchor_LeftTop;
                break;
            default:
                break;
        }
    }

    //传入滐片的头角坐标进行滐片绘制
    private boolean dragImpl(float x, float y, int w, int h) {
        boolean valid = false;
        switch (anchor) {
            case Anchor_LeftTop:
                valid = dragLeftTop(x, y, w, h);
                break;
            case Anchor_RightTop:
                valid = dragRightTop(x, y, w, h);
                break;
            case Anchor_LeftBottom:
                valid = dragLeftBottom(x, y, w, h);
                break;
            case Anchor_RightBottom:
                valid = dragRightBottom(x, y, w, h);
                break;
        }
        return valid;
    }

    /**
     * Paints only in Drag and Ani; Idle, Ready and OnClick leave the canvas untouched.
     */
    public void draw(Canvas canvas, Bitmap front, Bitmap behind, int w, int h) {
        switch (status) {
            case Status_Drag:
                drawImpl(canvas, front, behind, w, h);
                break;
            case Status_Ani:
                float deltaTime = System.currentTimeMillis() - aniStartTime;
                // Elapsed time outside 0 to AniDuration, including a clock that went backwards,
                // snaps to the final frame.
                float percent = deltaTime / DragHelperConstant.AniDuration;
                if (percent > 1 || percent < 0) {
                    percent = 1;
                }
                percent = aniInterpolator.getInterpolation(percent);
                float x = aniFromX + (aniToX - aniFromX) * percent;
                float y = aniFromY + (aniToY - aniFromY) * percent;

                // Geometry is recomputed for every frame, and the final frame is painted before
                // the status drops to Idle.
                dragImpl(x, y, w, h);
                drawImpl(canvas, front, behind, w, h);
                if (percent >= 1) {
                    status = Status_Idle;
                }
                break;
        }
    }

    /**
     * Paints in layers: the behind page over the whole screen, the flap clipped to imgClipPath,
     * the flat rest of the front page clipped to imgRevClipPath, and then the shadows.
     */
    private void drawImpl(Canvas canvas, Bitmap front, Bitmap behind, int w, int h) {
        RectF rf = new RectF(0, 0, w, h);
        // This shows through in the lifted corner area, which neither clip path covers.
        canvas.drawBitmap(behind, null, rf, paint);

        canvas.save();
        // The lightening or grey filter is applied only in strict portrait, so a square view draws
        // the front bitmap on the flap unfiltered.
        if (w < h) {
            paint.setColorFilter(filter);
        }
        if (status == Status_Drag) {
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        }
        canvas.clipPath(imgClipPath);
        // Portrait puts the mirrored front bitmap on the flap; landscape puts the behind bitmap
        // there, unmirrored.
        if (w <= h) {
            canvas.drawBitmap(front, imgMatrix, paint);
        } else {
            canvas.drawBitmap(behind, imgMatrix, paint);
        }
        // Filtering is cleared here so the flat front page below is drawn without the color
        // filter.
        paint.setColorFilter(null);
        paint.setFilterBitmap(false);
        canvas.restore();

        canvas.save();
        canvas.clipPath(imgRevClipPath);
        canvas.drawBitmap(front, null, rf, paint);
        canvas.restore();

        canvas.save();
        paint.setColor(0);
        paint.setStyle(Paint.Style.STROKE);

        boolean vh = (anchor == Anchor_LeftTop || anchor == Anchor_LeftBottom);

        // DIFFERENCE keeps the bold fold shadow off the flat page, so it falls only on the flap
        // and the uncovered corner.
        canvas.clipPath(imgRevClipPath, Region.Op.DIFFERENCE);
        if (imgClipBound != null) {
            float x = vh ? imgClipBound.left : imgClipBound.right;
            // A strip shadow is drawn only while the fold line is at least half a shadow width
            // inside both screen edges.
            if (x > DragHelperConstant.ShadowWidthBold / 2 && x < w - DragHelperConstant.ShadowWidthBold / 2) {
                drawShadow(canvas, x, h, x, 0, false);
            }
        } else {
            drawBgShadow(canvas);
        }

        // REPLACE discards the previous clip, so the light edge shadows fall only on the flat page
        // under the flap's outer edges.
        canvas.clipPath(imgRevClipPath, Region.Op.REPLACE);
        if (imgClipBound != null) {
            float x = vh ? imgClipBound.right : imgClipBound.left;
            if (x > DragHelperConstant.ShadowWidthLight / 2 && x < w - DragHelperConstant.ShadowWidthLight / 2) {
                drawShadow(canvas, x, h, x, 0, true);
            }
        } else {
            // These are the two free edges of the flap triangle: corner to side point, and
            // top/bottom point to corner.
            drawShadow(canvas, pointX[0], pointY[0], pointX[1], pointY[1], true);
            drawShadow(canvas, pointX[2], pointY[2], pointX[0], pointY[0], true);
        }
        paint.setFilterBitmap(false);
        paint.setStrokeWidth(1.0f);
        paint.clearShadowLayer();
        canvas.restore();

        // Leaves the shared paint white and without anti-aliasing for the next frame.
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
    }

    /**
     * Bold shadow along the fold line, from the side-edge point to the top/bottom-edge point.
     */
    private void drawBgShadow(Canvas canvas) {
        drawShadow(canvas, pointX[1], pointY[1], pointX[2], pointY[2], false);
    }


    /**
     * Vertical segments get an upright gradient rectangle. Any other segment gets an upright
     * rectangle of the same length above stopY, and the canvas is rotated about the stop point so
     * that rectangle lies along the segment.
     */
    private void drawShadow(Canvas canvas, float startX, float startY, float stopX, float stopY, boolean isEdgeLight) {
        canvas.save();

        int shadowWidth = DragHelperConstant.ShadowWidthBold;
        if (isEdgeLight) {
            shadowWidth = DragHelperConstant.ShadowWidthLight;
        }

        if (startX == stopX) {
            // The gradient direction follows the anchor side, and edge-light shadows use the
            // reverse direction.
            boolean vh = (anchor == Anchor_LeftTop || anchor == Anchor_LeftBottom);

            if (isEdgeLight) {
                vh = !vh;
            }

            // The rectangle is 2 × shadowWidth wide, centred on x; sort orders the corners, since
            // callers pass (x, h) to (x, 0).
            Rect shaRect = new Rect((int) (stopX - shadowWidth), (int) startY, (int) (shadowWidth + stopX), (int) stopY);
            shaRect.sort();

            GradientDrawable gdShadow = new GradientDrawable(
                    vh ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT, isEdgeLight ? edgeShadowColors : bgShadowColors);

            gdShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gdShadow.setBounds(shaRect);
            gdShadow.draw(canvas);
        } else {
            double l1 = Math.sqrt((startY - stopY) * (startY - stopY) + (startX - stopX) * (startX - stopX));
            // Example: start (10, 0) and stop (0, 0) give atan2(−10, 0) = −90°, so the angle is
            // 90°. Rotating clockwise turns the upward rectangle to point from stop toward start.
            float angle = (float) -Math.toDegrees(Math.atan2(stopX - startX, stopY - startY));

            boolean vh = (anchor == Anchor_RightTop || anchor == Anchor_LeftBottom);

            Rect shaRect = new Rect((int) (stopX - shadowWidth), (int) stopY, (int) (shadowWidth + stopX), (int) (stopY - l1));
            shaRect.sort();

            GradientDrawable gdShadow = new GradientDrawable(
                    vh ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT, isEdgeLight ? edgeShadowColors : bgShadowColors);

            gdShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gdShadow.setBounds(shaRect);
            canvas.rotate(angle, stopX, stopY);
            gdShadow.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Anchor (0, 0). Example with w = 1000 and a touch at (400, 300): the fold runs from (0,
     * 416.7) to (312.5, 0), both points equally far from the origin and the touch.
     */
    private boolean dragLeftTop(float x, float y, float w, float h) {
        if (isLockMode) {
            y = 0;
        }
        float middleX, middleY;
        // Fold point on the top edge: X² = (X − x)² + y² gives X = (x² + y²)/(2x); the same
        // reasoning on the left edge gives middleY.
        middleX = (y * y + x * x) / (2 * x);
        middleY = (y * y + x * x) / (2 * y);

        // A fold past the right edge is clamped: the corner moves onto the circle of radius w
        // around (w, 0), so the fold passes through (w, 0). Example: w = 1000 and x = 900 give
        // pointY[0] = √990000 ≈ 995.
        if (middleX > w) {
            pointX[0] = x;
            pointY[0] = (float) Math.sqrt(2 * x * w - x * x);
            pointX[1] = 0;
            // This is middleY recomputed for the clamped corner; for the clamped point, middleX
            // works out to exactly w.
            pointY[1] = (x * x + pointY[0] * pointY[0]) / (pointY[0] * 2);
            pointX[2] = w;
            pointY[2] = 0;
        } else {
            pointX[0] = x;
            pointY[0] = y;
            pointX[1] = 0;
            pointY[1] = middleY;
            pointX[2] = middleX;
            pointY[2] = 0;
        }
        // The flap tilt comes from the slope between the corner and the top-edge fold point; for
        // (400, 300) and (312.5, 0) it is about −16.3°.
        angle = (float) (-Math.atan((pointX[2] - pointX[0]) / (pointY[2] - pointY[0])) / PI * 180);

        imgClipPath = new Path();
        // Near the top edge the flap becomes a vertical strip from x/2 to x. With angle −90° the
        // matrix rotation below becomes 0.
        if (y < DragHelperConstant.EdgeTolerance) {
            imgClipBound = new RectF(x / 2, 0.0f, x, h);
            imgClipPath.addRect(imgClipBound, Path.Direction.CW);
            pointY[0] = 0;
            angle = -90.0f;
        } else {
            imgClipPath.moveTo(pointX[0], pointY[0]);
            imgClipPath.lineTo(pointX[1], pointY[1]);
            imgClipPath.lineTo(pointX[2], pointY[2]);
            imgClipPath.close();
            imgClipBound = null;
        }

        imgRevClipPath = new Path();
        if (y < DragHelperConstant.EdgeTolerance) {
            imgRevClipPath.addRect(x, 0, w, h, Path.Direction.CW);
        } else {
            // Going through the corner cuts the flap triangle out of the flat-page polygon, so the
            // front page does not overdraw the flap.
            imgRevClipPath.moveTo(pointX[2], pointY[2]);
            imgRevClipPath.lineTo(pointX[0], pointY[0]);
            imgRevClipPath.lineTo(pointX[1], pointY[1]);
            imgRevClipPath.lineTo(0, h);
            imgRevClipPath.lineTo(w, h);
            imgRevClipPath.lineTo(w, 0);
            imgRevClipPath.close();
        }

        // Portrait mirrors the bitmap about x = 0, so its top-left corner lands on the dragged
        // corner. Landscape shifts it left by w, so the top-right corner lands there instead.
        float[] mMatrixArray = {-1, 0, 0, 0, 1, 0, 0, 0, 1.0f};
        if (w <= h) {
            imgMatrix.setValues(mMatrixArray);
        } else {
            imgMatrix.reset();
            imgMatrix.postTranslate(-w, 0);
        }

        imgMatrix.postRotate(90.0f + angle);
        imgMatrix.postTranslate(pointX[0], pointY[0]);
        return true;
    }

    //传入滐片的头角坐标进行滐片绘制
    private boolean dragRightTop(float x, float y, float w, float h) {
        // Forcing y to 0 (or to h in the bottom anchors) puts the geometry on the strip branch
        // whenever EdgeTolerance is positive, giving a straight vertical flap.
        if (isLockMode) {
            y = 0;
        }
        float middleX, middleY;
        // Anchor (w, 0): (X − w)² = (X − x)² + y² gives X = (x² + y² − w²)/(2(x − w)).
        middleX = (y * y + x * x - w * w) / (2 * (x - w));
        middleY = ((w - x) * (w - x) + y * y) / 2 / y;

        // A fold past the left edge is clamped: the corner sits on the circle of radius w around
        // (0, 0), so the fold passes through the origin.
        if (middleX < 0) {
            pointX[0] = x;
            pointY[0] = (float) Math.sqrt(w * w - x * x);
            pointX[1] = w;
            pointY[1] = ((x - w) * (x - w) + pointY[0] * pointY[0]) / (pointY[0] * 2);
            pointX[2] = 0;
            pointY[2] = 0;
        } else {
            pointX[0] = x;
            pointY[0] = y;
            pointX[1] = w;
            pointY[1] = middleY;
            pointX[2] = middleX;
            pointY[2] = 0;
        }
        angle = (float) -(Math.atan((pointX[2] - pointX[0]) / (pointY[2] - pointY[0])) / PI * 180);

        imgClipPath = new Path();
        if (y < DragHelperConstant.EdgeTolerance) {
            imgClipBound = new RectF(x, 0.0f, (w + x) / 2, h);
            imgClipPath.addRect(imgClipBound, Path.Direction.CW);
            pointY[0] = 0;
            angle = 90.0f;
        } else {
            imgClipPath.moveTo(pointX[0], pointY[0]);
            imgClipPath.lineTo(pointX[1], pointY[1]);
            imgClipPath.lineTo(pointX[2], pointY[2]);
            imgClipPath.close();
            imgClipBound = null;
        }

        imgRevClipPath = new Path();
        if (y < DragHelperConstant.EdgeTolerance) {
            imgRevClipPath.addRect(0, 0, x, h, Path.Direction.CW);
        } else {
            imgRevClipPath.moveTo(pointX[2], pointY[2]);
            imgRevClipPath.lineTo(pointX[0], pointY[0]);
            imgRevClipPath.lineTo(pointX[1], pointY[1]);
            imgRevClipPath.lineTo(w, h);
            imgRevClipPath.lineTo(0, h);
            imgRevClipPath.lineTo(0, 0);
            imgRevClipPath.close();
        }

        // Portrait mirrors about x = w/2, so the bitmap's top-right corner maps to the origin
        // before the rotation and translation; landscape leaves the top-left corner there.
        float[] mMatrixArray = {-1, 0, w, 0, 1, 0, 0, 0, 1.0f};
        if (w <= h) {
            imgMatrix.setValues(mMatrixArray);
        } else {
            imgMatrix.reset();
        }

        imgMatrix.postRotate(-90.0f + angle);
        imgMatrix.postTranslate(pointX[0], pointY[0]);
        return true;
    }

    private boolean dragLeftBottom(float x, float y, float w, float h) {
        if (isLockMode) {
            y = h;
        }
        float middleX, middleY;
        middleX = (x * x + (y - h) * (y - h)) / (2 * x);
        // Anchor (0, h): (Y − h)² = x² + (Y − y)² gives Y = (x² + y² − h²)/(2(y − h)).
        middleY = (x * x + y * y - h * h) / (2 * (y - h));

        if (middleX > w) {
            pointX[0] = x;
            // 一元二次方程求根
            float linearCoef = -2 * h;
            // The clamp puts the corner on the circle of radius w around (w, h), which gives Y² −
            // 2hY + (x² + h² − 2wx) = 0. The smaller root h − √… keeps the corner at or above the
            // bottom edge, and abs keeps the square root real.
            float discriminant = Math.abs(linearCoef * linearCoef - (x * x + h * h - 2 * w * x) * 4);
            pointY[0] = (-linearCoef - (float) Math.sqrt(discriminant)) / 2;
            pointX[1] = 0;
            pointY[1] = (x * x + pointY[0] * pointY[0] - h * h) / (2 * (pointY[0] - h));
            pointX[2] = w;
            pointY[2] = h;
        } else {
            pointX[0] = x;
            pointY[0] = y;
            pointX[1] = 0;
            pointY[1] = middleY;
            pointX[2] = middleX;
            pointY[2] = h;
        }
        angle = (float) (Math.atan((pointX[2] - pointX[0]) / (pointY[2] - pointY[0])) / PI * 180);
        imgClipPath = new Path();
        if (y >= h - DragHelperConstant.EdgeTolerance) {
            imgClipBound = new RectF(x / 2, 0.0f, x, h);
            imgClipPath.addRect(imgClipBound, Path.Direction.CW);
            pointY[0] = h;
            angle = -90.0f;
        } else {
            imgClipPath.moveTo(pointX[0], pointY[0]);
            imgClipPath.lineTo(pointX[1], pointY[1]);
            imgClipPath.lineTo(pointX[2], pointY[2]);
            imgClipPath.close();
            imgClipBound = null;
        }

        imgRevClipPath = new Path();
        if (y >= h - DragHelperConstant.EdgeTolerance) {
            imgRevClipPath.addRect(x, 0, w, h, Path.Direction.CW);
        } else {
            imgRevClipPath = new Path();
            imgRevClipPath.moveTo(pointX[2], pointY[2]);
            imgRevClipPath.lineTo(pointX[0], pointY[0]);
            imgRevClipPath.lineTo(pointX[1], pointY[1]);
            imgRevClipPath.lineTo(0, 0);
            imgRevClipPath.lineTo(w, 0);
            imgRevClipPath.lineTo(w, h);
            imgRevClipPath.close();
        }

        if (w <= h) {
            // Portrait mirrors x and shifts up by h, so the bitmap's bottom-left corner lands on
            // the dragged corner; landscape maps the bottom-right corner there.
            float[] mMatrixArray = {-1, 0, 0, 0, 1, -h, 0, 0, 1.0f};
            imgMatrix.setValues(mMatrixArray);
        } else {
            float[] mMatrixArray = {1, 0, -w, 0, 1, -h, 0, 0, 1.0f};
            imgMatrix.setValues(mMatrixArray);
        }

        imgMatrix.postRotate(-angle - 90.0f);
        imgMatrix.postTranslate(pointX[0], pointY[0]);
        return true;
    }

    /**
     * Anchor (w, h), the mirror image of dragLeftBottom; turnPage uses it for Action_Next.
     */
    private boolean dragRightBottom(float x, float y, float w, float h) {
        if (isLockMode) {
            y = h;
        }
        float middleX, middleY;
        middleX = (x * x + (h - y) * (h - y) - w * w) / (2 * (x - w));
        // Fold point on the right edge: (Y − h)² = (w − x)² + (Y − y)² gives Y = ((w − x)² + y² −
        // h²)/(2(y − h)).
        middleY = ((w - x) * (w - x) + y * y - h * h) / (2 * (y - h));

        if (middleX < 0) {
            pointX[0] = x;
            // 一元二次方程求根
            float linearCoef = -2 * h;
            // The clamp uses the circle of radius w around (0, h): Y² − 2hY + (x² + h² − w²) = 0.
            // The smaller root is taken for the same reason as in dragLeftBottom.
            float discriminant = Math.abs(linearCoef * linearCoef - 4 * (x * x + h * h - w * w));
            pointY[0] = (-linearCoef - (float) Math.sqrt(discriminant)) / 2;
            pointX[1] = w;
            pointY[1] = (h * h - (w - x) * (w - x) - pointY[0] * pointY[0]) / (2 * (h - pointY[0]));
            pointX[2] = 0;
            pointY[2] = h;
        } else {
            pointX[0] = x;
            pointY[0] = y;
            pointX[1] = w;
            pointY[1] = middleY;
            pointX[2] = middleX;
            pointY[2] = h;
        }
        angle = (float) (Math.atan((pointX[2] - pointX[0]) / (pointY[2] - pointY[0])) / PI * 180);
        imgClipPath = new Path();

        if (y >= h - DragHelperConstant.EdgeTolerance) {
            imgClipBound = new RectF(x, 0.0f, (w + x) / 2, h);
            imgClipPath.addRect(imgClipBound, Path.Direction.CW);
            pointY[0] = h;
            angle = 90.0f;
        } else {
            imgClipPath.moveTo(pointX[0], pointY[0]);
            imgClipPath.lineTo(pointX[1], pointY[1]);
            imgClipPath.lineTo(pointX[2], pointY[2]);
            imgClipPath.close();
            imgClipBound = null;
        }

        imgRevClipPath = new Path();
        if (y >= h - DragHelperConstant.EdgeTolerance) {
            imgRevClipPath.addRect(0, 0, x, h, Path.Direction.CW);
        } else {
            imgRevClipPath.moveTo(pointX[2], pointY[2]);
            imgRevClipPath.lineTo(pointX[0], pointY[0]);
            imgRevClipPath.lineTo(pointX[1], pointY[1]);
            imgRevClipPath.lineTo(w, 0);
            imgRevClipPath.lineTo(0, 0);
            imgRevClipPath.lineTo(0, h);
            imgRevClipPath.close();
        }

        if (w <= h) {
            // Portrait mirrors about x = w/2 and shifts up by h, so the bottom-right corner lands
            // on the dragged corner; landscape only shifts up, so the bottom-left corner lands
            // there.
            float[] mMatrixArray = {-1, 0, w, 0, 1, -h, 0, 0, 1.0f};
            imgMatrix.setValues(mMatrixArray);
        } else {
            imgMatrix.reset();
            imgMatrix.postTranslate(0, -h);
        }

        imgMatrix.postRotate(90.0f - angle);
        imgMatrix.postTranslate(pointX[0], pointY[0]);
        return true;
    }
}
