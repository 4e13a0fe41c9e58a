/*
 * Maps integer menu-item ids to drawable and string resource ids, and offers bitmap helpers for
 * the app logo, file decoding, resizing and grayscale conversion. Both maps are filled once in the
 * static initializer and are then only read, through getIconRes and getTitleRes. The bitmap
 * helpers catch their own exceptions and errors, including OutOfMemoryError, and report failure by
 * returning null. fitBitmapToScreen and getScreenFitDrawable read the screen size from
 * NetworkChecker and hand the resize to scaleBitmap.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.base.R;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import java.util.HashMap;

public class BitmapHelper
{
	/**
	 * Menu-item id to icon drawable id. Every key here also has a title, but several title keys,
	 * such as 102, 105, 106 and the category keys 1 to 3, have no icon, so getIconRes returns null
	 * for them.
	 */
	private static final HashMap<Integer, Integer> iconResIds = new HashMap<Integer, Integer>();
	/**
	 * Menu-item id to title string id; this is the wider table, and it also holds the category
	 * keys 1, 2 and 3.
	 */
	private static final HashMap<Integer, Integer> titleResIds = new HashMap<Integer, Integer>();
	/**
	 * Runs once when the class is first loaded, so both maps are complete before any lookup; the
	 * nested braces only group entries.
	 */
	static
	{
		// 菜单项ID对应的图标
		iconResIds.put(109, 		 R.drawable.icon_my_shelf);
		iconResIds.put(110, 				 R.drawable.icon_feedback);
		iconResIds.put(138, 				 R.drawable.icon_weibo);
		iconResIds.put(130, 		 R.drawable.icon_show_inner_files);
		iconResIds.put(104, 			 R.drawable.icon_add_bookmark);
		iconResIds.put(100,			 R.drawable.icon_book_down);
		iconResIds.put(111,			 R.drawable.icon_chapter);
		
		iconResIds.put(107,          R.drawable.icon_settings);
		iconResIds.put(108, 			 R.drawable.icon_auto_scroll);
		iconResIds.put(118, 			 R.drawable.icon_seek);
		
		iconResIds.put(101, 				 R.drawable.icon_search2);
		iconResIds.put(112,          R.drawable.icon_theme);
		iconResIds.put(113,          R.drawable.icon_sdcard);
		iconResIds.put(131, 			 R.drawable.icon_sel_mode);
		iconResIds.put(133,      R.drawable.icon_adjust_light);
		iconResIds.put(134,           R.drawable.icon_invert);
		iconResIds.put(135, 		 R.drawable.icon_zoom_in);
		iconResIds.put(136, 			 R.drawable.icon_mode_drag);
		iconResIds.put(103, 		 R.drawable.icon_gesture);
		iconResIds.put(142, 		 R.drawable.icon_txt_rank);
		iconResIds.put(126, 		 R.drawable.icon_order_by_name);
		iconResIds.put(125, 		 R.drawable.icon_help);
		iconResIds.put(129, 				 R.drawable.icon_share);
		//Pic
		iconResIds.put(172, 		 R.drawable.icon_rotate_left);
		iconResIds.put(173, 		 R.drawable.icon_rotate_left);
		iconResIds.put(170, 			 R.drawable.icon_zoom_in);
		iconResIds.put(171, 			 R.drawable.icon_zoom_out);
		iconResIds.put(174, 		 R.drawable.icon_zoom_mode);
		iconResIds.put(175, 			 R.drawable.icon_img_preview);
		iconResIds.put(176, 		 R.drawable.icon_comic);
		iconResIds.put(197, 	 R.drawable.icon_refresh);
		iconResIds.put(137, 		 R.drawable.icon_adjust_light);
		iconResIds.put(139, 		     R.drawable.icon_html2txt);
		iconResIds.put(140, 		     R.drawable.icon_txt2html);
		iconResIds.put(143, 		         R.drawable.icon_adjust_font);
		iconResIds.put(145, 	 R.drawable.icon_chs2cht);
		iconResIds.put(119, 		 R.drawable.icon_screen);
		iconResIds.put(141, 		     R.drawable.icon_pin_to_start);
		iconResIds.put(146, 		 R.drawable.icon_sel_mode22);
		iconResIds.put(147, 		 R.drawable.icon_plugin);
		iconResIds.put(148, 		 R.drawable.icon_screen_setting);
		iconResIds.put(151,    R.drawable.icon_read_habit);
		iconResIds.put(152, R.drawable.icon_ui_type);
		{ // left popup menu
			iconResIds.put(153,	R.drawable.icon_menu_detail);
			iconResIds.put(154,	R.drawable.icon_menu_comment);
			iconResIds.put(155,R.drawable.icon_menu_vip);
			iconResIds.put(156,	R.drawable.icon_menu_charge);
			iconResIds.put(157,R.drawable.icon_menu_user);
			iconResIds.put(158,R.drawable.icon_menu_tel);
			iconResIds.put(159,R.drawable.icon_share);
			iconResIds.put(160, R.drawable.icon_menu_pay_mode);    		
		}
		{ // Library menu
			iconResIds.put(163,R.drawable.icon_everyday_gift);
			iconResIds.put(164,R.drawable.icon_free_book);
			iconResIds.put(165,R.drawable.icon_hot_rank);
			iconResIds.put(166,R.drawable.icon_perfect_list);
			iconResIds.put(167,R.drawable.icon_self_booklist);
			iconResIds.put(168,R.drawable.icon_settings);
		}
		// 菜单项ID对应的标题
		titleResIds.put(109, R.string.TBI_OpenFile);
		titleResIds.put(110, R.string.TBI_Feedback);
		titleResIds.put(138, R.string.TBI_Weibo);
		titleResIds.put(130, R.string.TBI_ShowInnerFiles);
		titleResIds.put(105, R.string.TBI_PrevFile);
		titleResIds.put(106, R.string.TBI_NextFile);
		titleResIds.put(124, R.string.TBI_NavigateBack);
		titleResIds.put(123, R.string.TBI_NavigateFront);
		titleResIds.put(104, R.string.TBI_AddBookmark);
		titleResIds.put(100, R.string.TBI_Book_Download);
		titleResIds.put(111, R.string.TBI_Chapter);
		titleResIds.put(122, R.string.TBI_PrevChapter);
		titleResIds.put(121, R.string.TBI_NextChapter);
		titleResIds.put(107, R.string.TBI_Menu);
		titleResIds.put(108, R.string.TBI_AutoScroll);
		titleResIds.put(118, R.string.TBI_ShowPercent);
		titleResIds.put(101, R.string.TBI_Search);
		titleResIds.put(112, R.string.TBI_ThemeSetting);
		titleResIds.put(113, R.string.TBI_ResetToolbar);
		titleResIds.put(126, R.string.TBI_ChooseCharset);
		titleResIds.put(125, R.string.TBI_ShowUserGuide);
		titleResIds.put(127, R.string.TBI_AboutUs);
		titleResIds.put(129, R.string.TBI_Share);
		titleResIds.put(102, R.string.TBI_Quit);
		titleResIds.put(131, R.string.TBI_TxtSelMode);
		titleResIds.put(133, R.string.TBI_AdjustBrightness);
		titleResIds.put(134, R.string.TBI_ReadSetting);
		titleResIds.put(135, R.string.TBI_AdjustZoomScale);
		titleResIds.put(136, R.string.TBI_ChangeTool);
		titleResIds.put(103, R.string.TBI_GestureSetting);
		titleResIds.put(142, R.string.TBI_TypesetSetting);
		titleResIds.put(172, R.string.TBI_Pic_RotateLeft);
		titleResIds.put(173, R.string.TBI_Pic_RotateRight);
		titleResIds.put(170, R.string.TBI_Pic_ZoomIn);
		titleResIds.put(171, R.string.TBI_Pic_ZoomOut);
		titleResIds.put(174, R.string.TBI_Pic_ZoomMode);
		titleResIds.put(175, R.string.TBI_Pic_SetBkg);
		titleResIds.put(176, R.string.TBI_Pic_Comic_Mode);
		titleResIds.put(197, R.string.TBI_Net_OnlineUpdate);
		titleResIds.put(1, R.string.TBI_Category_File);
		titleResIds.put(2, R.string.TBI_Category_Chapter);
		titleResIds.put(3, R.string.TBI_Category_Tool);
		titleResIds.put(137, R.string.TBI_QuickSetting);
		titleResIds.put(139, R.string.TBI_Html2Txt);
		titleResIds.put(140, R.string.TBI_Txt2Html);
		titleResIds.put(143, R.string.TBI_Font);
		titleResIds.put(144, R.string.TBI_DayNeightMode);
		titleResIds.put(145, R.string.TBI_ChineseCovertMode);
		titleResIds.put(119, R.string.TBI_RotateScreen);
		titleResIds.put(141, R.string.TBI_PinToStart);
		titleResIds.put(146, R.string.TBI_ResetSetting);
		titleResIds.put(147, R.string.TBI_PluginSetting);
		titleResIds.put(148, R.string.TBI_ScreenSetting);
		titleResIds.put(151, R.string.TBI_HabitSeting);
		titleResIds.put(152, R.string.TBI_PageTypeSeting);
		{
		    titleResIds.put(153, R.string.menu_book_detail);
		    titleResIds.put(154, R.string.menu_book_comment);
		    titleResIds.put(155, R.string.common_web_discount);
		    titleResIds.put(156, R.string.menu_fast_recharge);
		    titleResIds.put(157, R.string.common_web_user_center);
		    titleResIds.put(158, R.string.common_web_tel);
		    titleResIds.put(159, R.string.common_um_share);
		    titleResIds.put(160, R.string.common_um_pay_mode);
		}
		{
			titleResIds.put(163, R.string.common_read_day_gift);
			titleResIds.put(164, R.string.common_read_free_book);
			titleResIds.put(165, R.string.common_read_hot_rank);
			titleResIds.put(167, R.string.common_read_book_list);
			titleResIds.put(166, R.string.common_read_perfect_list);
			titleResIds.put(168, R.string.common_senior_seting);
		}
	}

	/**
	 * Returns the boxed drawable id, or null when the id is not in the table; a caller that
	 * assigns it to an int unboxes it and throws NullPointerException for an unknown id.
	 */
	public static final Integer getIconRes(int key)
	{
		return iconResIds.get(key);
	}

	/**
	 * Same lookup against the title table, with the same null result for an unknown id.
	 */
	public static final Integer getTitleRes(int key)
	{
		return titleResIds.get(key);
	}

	/**
	 * Decodes the logo and rescales it to exactly newWidth by newHeight with filtering, without
	 * keeping the aspect ratio, so asking 100 by 50 from a square logo stretches it.
	 */
	public static final Bitmap loadAppLogo(Context context, int newWidth, int newHeight)
	{
		Bitmap tmp;
		Bitmap result;
		BitmapFactory.Options options;

		result = null;
		options = new BitmapFactory.Options();
		// With density scaling off, the decode yields the file's own pixel size, so the resize
		// below starts from that size and not from a density-adjusted one.
		options.inScaled = false;
		try
		{
			tmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo, options);
			if (tmp != null)
			{
				result = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, true);
				// at the logo's own size the same bitmap comes back, and it is the result
				if (result != tmp)
					tmp.recycle();
			}	    
		}
		catch (Error e)
		{
		}
		catch (Exception ex)
		{
		}
		// Null here means the resource did not decode or a step threw, for example on running out
		// of memory or on a zero or negative target size.
		return result;
	}

	public static final Bitmap decodeFileSafely(String pathName)
	{
		BitmapFactory.Options options;
		Bitmap bitmap;

		bitmap = null;
		options = new BitmapFactory.Options();
		// The loop runs only for i = 1, so there is one attempt at full size, and a failed attempt
		// leaves bitmap null.
		for (int i = 1; i < 2; i++)
		{
			try
			{
				options.inSampleSize = i;
				bitmap = BitmapFactory.decodeFile(pathName, options); 
				if (bitmap != null)
					break;
			}
			catch (Exception e)
			{
			}
			catch (OutOfMemoryError e)
			{
				// Asks for a garbage collection after an out-of-memory failure; the method still
				// returns null in that case.
				System.gc();
			}
		}
		return bitmap;
	}

	/**
	 * <p>
	 * 将图片缩放至指定尺寸.
	 * </p>
	 * 
	 * @param srcBitmap
	 *            原始图片
	 * @param newWidth
	 *            新的宽度
	 * @param newHeight
	 *            新的高度
	 * @param filter
	 *            缩放时是否过滤
	 * @return 成功则返回新图
	 */
	public static final Bitmap scaleBitmap(Bitmap srcBitmap, int newWidth, int newHeight, boolean filter)
	{
		Bitmap result;
		result = null;

		try
		{
			// A null or recycled source is skipped, and result stays null; a zero or negative size
			// throws inside the try, which also gives null.
			if (srcBitmap != null && !srcBitmap.isRecycled())
				result = Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, filter);
		}
		catch (Exception e)
		{
		}
		catch (OutOfMemoryError e)
		{
		}

		return result;
	}

	/**
	 * <p>
	 * 将图片缩放至屏幕尺寸.
	 * </p>
	 * 
	 * @param activity
	 *            用于取得屏幕尺寸
	 * @see #scaleBitmap(Bitmap, int, int, boolean)
	 * @return 失败返回null
	 */
	public static final Bitmap fitBitmapToScreen(Activity activity, Bitmap bitmap)
	{
		Bitmap result;
		int width, height;

		// Starts from the input, so a null activity or bitmap, or a bitmap already at screen size,
		// comes back unchanged.
		result = bitmap;
		if (activity != null && bitmap != null)
		{
			// try scale the bitmap to fit in screen
			width = NetworkChecker.getScreenWidth(activity);
			height = NetworkChecker.getScreenHeight(activity);
			// Scales when either dimension differs; on a 480 by 800 screen a 480 by 854 bitmap is
			// squeezed to 480 by 800.
			if (bitmap.getWidth() != width || bitmap.getHeight() != height)
			{
				// Unlike getScreenFitDrawable, this method replaces the original with null when
				// the scale fails.
				result = scaleBitmap(bitmap, width, height, true);
			}
		}
		return result;
	}

	public static final Drawable getScreenFitDrawable(Activity activity, int resId)
	{
		Drawable drawable;
		if (activity == null)
			drawable = null;
		else
		{
			// Only a BitmapDrawable is resized; any other drawable type, and a resource already at
			// screen size, is returned as loaded.
			drawable = activity.getResources().getDrawable(resId);
			if (drawable != null)
			{
				if (drawable instanceof BitmapDrawable)
				{
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					int width, height;
					width = NetworkChecker.getScreenWidth(activity);
					height = NetworkChecker.getScreenHeight(activity);
					if (bitmap.getWidth() != width || bitmap.getHeight() != height)
					{
						bitmap = scaleBitmap(bitmap, width, height, true);
						// When the scale fails, the unscaled drawable is kept, so the caller still
						// gets an image.
						if (bitmap != null)
							drawable = new BitmapDrawable(bitmap);
					}
				}
			}
		}
		return drawable;
	}

	/**
	 * Draws the source through a zero-saturation color matrix onto a new bitmap of the same width
	 * and height, giving a gray copy and leaving the source unchanged; a null source or running
	 * out of memory gives null.
	 */
	public static final Bitmap toGrayscale(Bitmap srcBitmap)
	{
		Bitmap result;
		try
		{
			int height = srcBitmap.getHeight();
			// RGB_565 stores no alpha, so transparent parts of the source come out opaque in the
			// copy.
			result = Bitmap.createBitmap(srcBitmap.getWidth(), height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 turns each pixel's red, green and blue into one weighted gray value.
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			canvas.drawBitmap(srcBitmap, 0, 0, paint);
		}
		catch (Exception e)
		{
			result = null;
		}
		catch (Error e)
		{
			result = null;
		}
	    return result;
	 }
}
