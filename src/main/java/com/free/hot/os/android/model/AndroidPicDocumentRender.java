/*
 * Renders one picture page. loadPic decodes the page's image source into a single cached bitmap;
 * if a decode gives nothing, it tries again at half and then quarter resolution. It then passes
 * the bitmap's size to the page layout. draw copies the part of that bitmap that the layout maps
 * onto the target rectangle. loadPic must succeed before draw shows anything, and unloadPic
 * recycles the bitmap.
 */
package com.free.hot.os.android.model;

import java.lang.reflect.Field;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.free.hot.cache.Canvas2;
import com.free.hot.cache.DocObject;
import com.free.hot.cache.DocRender;
import com.free.hot.cache.Document;
import com.free.hot.cache.PageLayout;
import com.free.hot.cache.PdfDocument;
import com.free.hot.cache.Rect2;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.filetype.image.source.PicSource;
import com.free.hot.os.android.ui.main.CanvasTarget;

public class AndroidPicDocumentRender implements DocRender {

	/**
	 * The only bitmap held; loadPic recycles it through unloadPic before decoding a replacement.
	 */
	private Bitmap curBmp;
	private Rect picRc = new Rect();
	private RectF screenRc = new RectF();
	/**
	 * One Options object is reused across decode calls, so each call sets inSampleSize again.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private Rect2 picDrawArea = new Rect2();

	private Paint paint = new Paint();

	public AndroidPicDocumentRender() {
		paint.setFilterBitmap(true);
	}

	private final Bitmap decode(PicSource source, int inSampleSize) {
		Bitmap bitmap = null;
		try {
			options.inSampleSize = inSampleSize;
			options.inInputShareable = true;
			options.inPurgeable = true;

			// RGB_565 stores two bytes per pixel, half of ARGB_8888, with no alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// set the hidden inNativeAlloc flag where the platform has it
			try {
				Field field = BitmapFactory.Options.class
						.getField("inNativeAlloc");
				field.setBoolean(options, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Bytes held in memory take precedence over the file path.
			if (source.hasData()) {
				byte data[] = source.getData();
				return BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
			} else {
				return BitmapFactory.decodeFile(source.getPath(), options);
			}

		} catch (Exception e1) {
		} catch (Error e2) {
			System.gc();
		}
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
		}
		return bitmap;
	}

	@Override
	public boolean loadPic(DocObject obj) {
		if (obj instanceof PdfDocument == false)
			return false;
		if (obj.isValid() == false)
			return false;
		unloadPic(obj);
		PdfDocument doc = (PdfDocument) obj;
		PicSource source = doc.getDocument().getSource();
		// Sample size 2 keeps every second pixel on each axis, so a 4000x3000 image decodes to
		// 2000x1500 (a quarter of the memory), and 4 gives 1000x750.
		Bitmap bitmap = decode(source, 1);
		if (null == bitmap) {
			bitmap = decode(source, 2);
			if (null == bitmap) {
				bitmap = decode(source, 4);
			}
		}
		if (bitmap != null) {
			this.curBmp = bitmap;
			PageLayout layout = doc.getPageLayout();
			DocSetting docSetting = doc.getContext().setting;
			// The layout gets the decoded dimensions, which are reduced when a larger sample size
			// was used.
			layout.update(doc.getPageOffset(docSetting.pic.openMode),
					curBmp.getWidth(), curBmp.getHeight(),
					docSetting.pic.openMode, doc.getZoomRatio());

			return true;
		}
		return false;
	}

	@Override
	public boolean unloadPic(DocObject obj) {
		if (null != this.curBmp && curBmp.isRecycled() == false) {
			curBmp.recycle();
			curBmp = null;
		}
		return true;
	}

	@Override
	public void draw(Canvas2 canvas, Document doc, Rect2 rect, Rect2 clipRect) {
		PdfDocument pdfDoc = (PdfDocument) doc;
		Rect2 rect2 = rect;
		// When a clip rectangle is given, it replaces the target rectangle.
		if (clipRect != null) {
			rect2 = clipRect;
		}
		CanvasTarget target = (CanvasTarget) canvas;
		if (curBmp != null) {
			// Draws only when fit returns true, using the source region it leaves in picDrawArea.
			if (pdfDoc.getPageLayout().fit(picDrawArea, rect2)) {
				picRc.set(picDrawArea.left, picDrawArea.top, picDrawArea.right,
						picDrawArea.bottom);
				screenRc.set(rect2.left, rect2.top, rect2.right, rect2.bottom);
				// The paint filters bitmaps, set in the constructor, which smooths the scaling
				// from picRc to screenRc.
				target.canvas.drawBitmap(curBmp, picRc, screenRc, paint);
			}

		}
	}
}
