/*
 * Image view that draws its picture clipped to a circle (type 0, the default) or to a rounded
 * rectangle (type 1) with borderRadius corners. onDraw scales the drawable into an offscreen
 * bitmap the size of the view, masks it with the shape from getBitmap using DST_IN, and keeps the
 * result behind a weak reference. invalidate drops that result and the mask so the next draw
 * rebuilds both, and in circle mode onMeasure makes the view square.
 */
package com.free.hot.os.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.base.R;
import com.free.hot.os.android.ui.uicontrols.WebImageView;
import com.free.hot.os.android.util.CommonUtil;

import java.lang.ref.WeakReference;

public class RoundImageViewByXfermode extends WebImageView {
    private int borderRadius;
    private Paint paint;
    private int type;
    /**
     * DST_IN keeps the image pixels only where the mask drawn over them is opaque.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public RoundImageViewByXfermode(Context context) {
        this(context, null);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * cacheRef holds the masked image and cachedBitmap the black shape mask; invalidate resets
     * both.
     */
    private WeakReference<Bitmap> cacheRef;
    private Bitmap cachedBitmap;

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewByXfermode);

        // Corner radius defaults to 10 dp converted to pixels.
        borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageViewByXfermode_borderRadius, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));// 默认为10DP
        type = a.getInt(R.styleable.RoundImageViewByXfermode_type, 0);// 默认为圆形
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * 如果是圆形，强制改变ImageView的宽高， 让宽高都是相应最小的值
         */
        if (type == 0) {
            // Circle mode uses the smaller side for both, e.g. a measured 200x120 becomes 120x120.
            int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(width, width);
        }
    }

    @Override
    public void invalidate() {
        // Every redraw request discards the cached images, so size or drawable changes are picked
        // up on the next draw.
        cacheRef = null;
        if(cachedBitmap != null) {
        	cachedBitmap.recycle();
        	cachedBitmap = null;
        }
        super.invalidate();
    }
    
    
    /**
     * 通过Xfermode在图层上绘制Bitmap，实现圆角或圆形效果
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

    	Bitmap imageBitmap = cacheRef == null ? null : cacheRef.get();
    	if(null == imageBitmap || imageBitmap.isRecycled()) {
    		Drawable drawable = getDrawable();
            if (null != drawable) {
            	int width = drawable.getIntrinsicWidth();
            	int height = drawable.getIntrinsicHeight();
            	
                imageBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas drawCanvas = new Canvas(imageBitmap);
                float scale;
                if (type == 1) { // 圆角
                    // Rounded mode scales to cover both sides, e.g. a 100x50 drawable in a 200x200
                    // view gives max(2, 4) = 4 and bounds 400x200, with the overflow cut at the
                    // bitmap edge; circle mode scales the shorter side to the view width.
                    scale = Math.max(getWidth() * 1f / width, getHeight() * 1f / height);
                } else {// 圆形
                	scale = getWidth() * 1f / Math.min(width, height);
                }

                drawable.setBounds(0, 0, (int) (width * scale), (int) (scale * height));
                drawable.draw(drawCanvas);

                if(cachedBitmap == null || cachedBitmap.isRecycled()) {
                	// The mask is built once and reused until invalidate recycles it.
                	cachedBitmap = getBitmap();
                }

                paint.reset();
                paint.setFilterBitmap(false);
                paint.setXfermode(xfermode);
                drawCanvas.drawBitmap(cachedBitmap, 0, 0, paint);
                paint.setXfermode(null);
                
                canvas.drawBitmap(imageBitmap, 0, 0, null);
                cacheRef = new WeakReference<Bitmap>(imageBitmap);
            }
    	}
    	
    	// Later draws reuse the cached image while the weak reference still holds it.
    	if(null != imageBitmap) {
    		paint.setXfermode(null);
    		canvas.drawBitmap(imageBitmap, 0, 0, paint);
    	}
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The mask is drawn in black; only its alpha matters for DST_IN.
        if (type == 1) {
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, paint);
        } else {
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);
        }

        return bitmap;
    }

    public void setImgIcon(String iconUrl) {
        // Empty URLs are ignored, and exceptions from loadImage are printed rather than thrown.
        if (!CommonUtil.isEmpty(iconUrl)) {
            try {
                loadImage(iconUrl, 320);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
