/*
 * Draws an animated pie-style progress ring on a SurfaceView that sweeps from 0 up to the success
 * value. A background thread raises the angle by 15 degrees every 50 ms and posts each angle to a
 * Handler. The handler locks the surface canvas and paints the light background, a grey disc, the
 * coloured sector, a white inner disc and the percentage text. Surface callbacks start the thread
 * on creation, stop and drop it on destruction, and repost the current angle on changes; the
 * invalidate overrides repost it too. The running flag and the progress field are shared between
 * the thread and the drawing code.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 圆形进度显示
 */
public class RingView extends SurfaceView implements SurfaceHolder.Callback {
	private Context context;

	// 是否循环
	private boolean running = true;
	// 成功率
	private int successValue = 100;
	// 绘图线程
	private Thread drawThread;
	// 画板
	private SurfaceHolder holder;
	// 起始角度
	private final int startAngle = -90;
	// 进度
	private int progress = 0;
	/**
	 * Built with the no-argument constructor, so drawProgress runs on the thread that created the
	 * view; the message obj carries the angle in degrees.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int angle = (Integer) msg.obj;
			drawProgress(angle);

		};
	};

	public RingView(Context context) {
		super(context);
		this.context = context;
		initSurface();
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initSurface();
	}

	public RingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initSurface();
	}

	/**
	 * 初始化surface
	 */
	private void initSurface() {
		// Registering this view as the callback lets surface creation and destruction start and
		// stop the thread.
		holder = getHolder();
		holder.addCallback(this);
		// The first thread is made here; surfaceCreated starts it, or builds a new one after a
		// destroy.
		this.drawThread = new Thread(new ProgressRunnable());
	}

	public void setSucValue(int value) {
		// Read for the colour on every draw, but for the target angle only when the thread starts,
		// so a later change alters the colour and not the target.
		this.successValue = value;
	}

	@Override
	public void invalidate(Rect dirty) {
		// Redraws at the current progress through the handler instead of normal view invalidation.
		handler.sendMessage(handler.obtainMessage(1, progress));
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		handler.sendMessage(handler.obtainMessage(1, progress));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		handler.sendMessage(handler.obtainMessage(1, progress));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The thread is made in the constructor and set to null on destroy, so a new one is
		// made when the surface is created again.
		if (this.drawThread == null) {
			running = true;
			this.drawThread = new Thread(new ProgressRunnable());
		}
		this.drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing running and interrupting the sleep end the thread; setting it to null lets
		// surfaceCreated build a new one.
		running = false;
		drawThread.interrupt();
		drawThread = null;
	}

	/**
	 * 绘图进程方法
	 * 
	 * @param angle
	 */
	private void drawProgress(int angle) {

		// lockCanvas gives null while the surface is not ready, and then nothing is drawn.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			Rect clipBounds = new Rect();
			if (canvas.getClipBounds(clipBounds)) {
				Paint paint = new Paint();
				// 防锯齿
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xfffafafa);
				canvas.drawRect(clipBounds, paint);
				//灰色外圆
				paint.setColor(0xffd9d9d9);				
				RectF rectF = new RectF(clipBounds.left, clipBounds.top,
						clipBounds.bottom, clipBounds.right);
				canvas.drawArc(rectF, 0, 360, true, paint);
				//颜色
				int color = 0x00;
				// 50 percent or more draws blue; below 50 draws red.
				if (successValue >= 50) {
					color = 0xff33b5e5;
				} else if (successValue < 50) {
					color = 0xffff4444;
				} else {
					color = 0xff33b5e5;
				}
				paint.setColor(color);
				//绘制进度扇形
				canvas.drawArc(rectF,startAngle, angle, true, paint);
				paint.setColor(0xffffffff);
				// The inner disc is inset by 17 percent of the width, rounded, which leaves a
				// ring; for example a 200 px wide area gives an inset of 34 px.
				int diff = (int) (clipBounds.width() * 0.17 + 0.5);
				RectF rectF2 = new RectF(clipBounds.left + diff, clipBounds.top
						+ diff, clipBounds.bottom - diff, clipBounds.right
						- diff);
				canvas.drawArc(rectF2, 0, 360, true, paint);
				paint.setColor(color);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				setTextSizeDp(paint, 8);
				// Converts the angle back to a percent with integer division, so 270 degrees shows
				// 75%.
				canvas.drawText(Integer.toString((angle * 100) / 360) + "%"
						+ "", clipBounds.left + clipBounds.width() / 2,
						clipBounds.left + clipBounds.height() / 2
								+ (paint.getFontMetrics().bottom - paint.getFontMetrics().top)/3 , paint);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * 以sp为单位设置字体大小
	 * 
	 * @param paint
	 *            画笔
	 */
	private void setTextSizeDp(Paint paint, int sizePx) {
		Resources r;
		if (context == null) {
			r = Resources.getSystem();
		} else {
			r = context.getResources();
		}
		applyTextSize(paint,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizePx,
						r.getDisplayMetrics()));
	}

	/**
	 * 改变文字大小
	 * 
	 * @param paint
	 *            画笔
	 * @param tsize
	 *            文字大小
	 */
	private void applyTextSize(Paint paint, float tsize) {
		if (tsize != paint.getTextSize()) {
			paint.setTextSize(tsize);
		}

	}

	// 定义线程来处理绘图
	class ProgressRunnable implements Runnable {

		public void run() {
			progress = 0;
			// The target angle is rounded; for example 75 percent gives 270 degrees, reached in 18
			// steps of 15.
			int sucAngle = (int) (360 * (successValue / 100.0F) + 0.5);
			while (running) {
				try {
					progress = progress + 15;
					// Clamps so the last step lands exactly on the target; for example 30 percent
					// gives 108, so the step to 120 becomes 108.
					if (progress > sucAngle) {
						progress = sucAngle;
					}
					handler.sendMessage(handler.obtainMessage(1, progress));
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (progress >= sucAngle) {
					running = false;
					break;
				}
			}
		}

	}
}
