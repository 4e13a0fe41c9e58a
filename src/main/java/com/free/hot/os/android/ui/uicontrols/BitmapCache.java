package com.free.hot.os.android.ui.uicontrols;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Process-wide bitmap cache keyed by file path: an LruCache on API 12 and above, soft references
 * below that.
 */
public class BitmapCache
{
	/**
	 * LruCache instance. It has been supported from API 12
	 */
	private LruCache<String, Bitmap> lruCache;

	/**
	 * The Instance for this class
	 */
	private static BitmapCache instance = new BitmapCache();

	/**
	 * storage for supports below API 12 (soft references)
	 */
	private HashMap<String, SoftReference<Bitmap>> softCache;

	/**
	 * get instance
	 */
	public static BitmapCache getInstance()
	{
		return instance;
	}

	@SuppressLint("NewApi")
	private BitmapCache()
	{
		if (Build.VERSION.SDK_INT >= 12)
		{
			// initialize LruCache
			final int memClass = (int) Runtime.getRuntime().maxMemory() / 10; // use 1/10 of max_available_mem
			lruCache = new LruCache<String, Bitmap>(memClass)
			{
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					// return byte count of bitmap
					return bitmapSize(key, bitmap);
				}

				protected int bitmapSize(String key, Bitmap bitmap)
				{
					return bitmap.getByteCount();
				}
			};
		}
		else
		{
			softCache = new HashMap<String, SoftReference<Bitmap>>();
		}
	}

	/**
	 * load bitmap from cache <br>
	 * if not cached, it decodes the bitmap from the file specified by mPath
	 */
	@SuppressLint("NewApi")
	public Bitmap loadBitmap(String mPath)
	{
		Bitmap mBitmap = null;

		// Decode failures, including OutOfMemoryError, return null and nothing is cached.
		if (Build.VERSION.SDK_INT >= 12)
		{
			// API 12 and above
			// load from LruCache
			mBitmap = lruCache.get(mPath);

			// if the bitmap is not cached
			if (mBitmap == null)
			{
				try
				{
					// decode the bitmap from the file
					mBitmap = BitmapFactory.decodeFile(mPath);

					// add to cache if decoded successful
					if (mBitmap != null)
						lruCache.put(mPath, mBitmap);
				}
				catch (Exception e)
				{
				}
				catch (OutOfMemoryError e)
				{
				}
			}
		}
		else
		{
			// for supports below API 12
			try
			{
				// load from soft cache
				SoftReference<Bitmap> sCache = softCache.get(mPath);
				if (sCache != null)
				{
					mBitmap = sCache.get();
				}

				// if the bitmap is not cached
				if (mBitmap == null)
				{
					// decode the bitmap from the file
					mBitmap = BitmapFactory.decodeFile(mPath);

					// add to cache if decoded successfully
					if (mBitmap != null)
						softCache.put(mPath, new SoftReference<Bitmap>(mBitmap));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
		}

		return mBitmap;
	}

	/**
	 * Clear all caches
	 */
	@SuppressLint("NewApi")
	public void clear()
	{
		// The emptied cache stays in place, so later loads fill it again.
		if (Build.VERSION.SDK_INT >= 12)
		{
			// Clear bitmap cache
			lruCache.evictAll();
		}
		else
		{
			Iterator<SoftReference<Bitmap>> iter = softCache.values().iterator();
			while (iter.hasNext())
			{
				SoftReference<Bitmap> sref = iter.next();
				if (sref != null)
				{
					Bitmap bmp = sref.get();
					if (bmp != null && !bmp.isRecycled())
					{
						// recycle bitmap when calling this method from soft
						// cache
						bmp.recycle();
					}
					sref.clear();
				}
			}
			softCache.clear();
		}
	}

}
