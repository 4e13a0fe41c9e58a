/*
 * Turns an asset image with a one-pixel guide border into a bitmap that carries a nine-patch
 * chunk, so it can be drawn as a stretchable drawable. The call path is loadDrawable, then
 * loadBitmap, then decodeNinePatch, then toNinePatchChunk, then fillPadding. The chunk is built
 * from the black pixels in the top row and left column. Padding is read from the bottom row and
 * right column and written into fixed header offsets. The chunk is attached to the cropped bitmap
 * through a private field, and loadDrawable reads it back to pick the drawable type.
 */
package com.brivirix.wa5.sdk.common.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class NinePatchBitmaps {
	/**
	 * Reassembles four bytes little-endian, the order writeInt and writeIntAt produce, so the
	 * padding written at offsets 12 to 24 reads back as ints.
	 */
	private static int readInt(byte[] chunk, int i) {
		return (chunk[i + 0] << 0) | (chunk[i + 1] << 8)
				| (chunk[i + 2] << 16) | (chunk[i + 3] << 24);
	}

	public static Bitmap decodeNinePatch(InputStream in) throws IOException,
			IllegalAccessException, NoSuchFieldException {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		// The chunk must be built before cropping, because it reads the border pixels that the
		// crop removes.
		byte[] array = toNinePatchChunk(bitmap);
		Bitmap result = bitmap;

		// Needs at least one horizontal and one vertical division; otherwise the bitmap is
		// returned as decoded, border included.
		if (NinePatch.isNinePatchChunk(array) && array[1] != 0 && array[2] != 0) {
			// Drops the one-pixel frame on each side: a 10x10 source becomes an 8x8 copy taken
			// from (1,1).
			result = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
					bitmap.getHeight() - 2);

			// Only the uncropped source is recycled, and only in this branch, because in the other
			// branch it is the returned result.
			bitmap.recycle();

			Class clazz = result.getClass();
			// Writing the private field makes getNinePatchChunk return this chunk later. If the
			// field is absent, NoSuchFieldException propagates to the caller.
			Field field = clazz.getDeclaredField("mNinePatchChunk");
			field.setAccessible(true);
			field.set(result, array);
		}

		return result;
	}

	@SuppressWarnings("deprecation")
	public static Drawable loadDrawable(Context context, String fileName) {
		Drawable drawable = null;
		try {
			Bitmap bitmap = loadBitmap(context, fileName);

			if (bitmap.getNinePatchChunk() == null) {
				drawable = new BitmapDrawable(bitmap);
			} else {

				Rect rect = new Rect();

				// Padding comes from the header ints at offsets 12, 16, 20 and 24, which
				// fillPadding wrote.
				readPadding(bitmap.getNinePatchChunk(), rect);

				drawable = new NinePatchDrawable(context.getResources(), bitmap,
						bitmap.getNinePatchChunk(), rect, null);
			}
		} catch (Exception e) {
			// Any failure, including a missing asset, is only printed, and null is returned.
			e.printStackTrace();
		}

		return drawable;
	}

	/**
	 * Scans the bottom row and right column for the first and last opaque black pixel. A side with
	 * no black pixel keeps the zero left by the header.
	 */
	private static void fillPadding(Bitmap bitmap, byte[] chunk) {

		// -----left(12)
		int[] xBuffer = new int[bitmap.getWidth() - 2];

		bitmap.getPixels(xBuffer, 0, xBuffer.length, 1, bitmap.getHeight() - 1,
				xBuffer.length, 1);

		for (int i = 0; i < xBuffer.length; i++) {
			if (Color.BLACK == xBuffer[i]) {
				writeIntAt(chunk, 12, i);
				break;
			}
		}

		// -----right(16)
		for (int i = xBuffer.length - 1; i >= 0; i--) {
			if (Color.BLACK == xBuffer[i]) {
				writeIntAt(chunk, 16, xBuffer.length - i - 2);
				break;
			}
		}

		// -------top(20)
		int[] yBuffer = new int[bitmap.getHeight() - 2];

		bitmap.getPixels(yBuffer, 0, 1, bitmap.getWidth() - 1, 0, 1,
				yBuffer.length);

		for (int i = 0; i < yBuffer.length; i++) {
			if (Color.BLACK == yBuffer[i]) {
				writeIntAt(chunk, 20, i);
				break;
			}
		}

		// ---------bottom(24)
		for (int i = yBuffer.length - 1; i >= 0; i--) {
			if (Color.BLACK == yBuffer[i]) {
				writeIntAt(chunk, 24, yBuffer.length - i - 2);
				break;
			}
		}

	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write((v >> 0) & 0xFF);
		out.write((v >> 8) & 0xFF);
		out.write((v >> 16) & 0xFF);
		out.write((v >> 24) & 0xFF);
	}

	private static void writeIntAt(byte[] chunk, int pos, int v) {
		chunk[pos + 0] = (byte) (v >> 0);
		chunk[pos + 1] = (byte) (v >> 8);
		chunk[pos + 2] = (byte) (v >> 16);
		chunk[pos + 3] = (byte) (v >> 24);
	}

	public static void readPadding(byte[] chunk, Rect rect) {
		rect.left = readInt(chunk, 12);
		rect.right = readInt(chunk, 16);
		rect.top = readInt(chunk, 20);
		rect.bottom = readInt(chunk, 24);
	}

	/**
	 * Only exact opaque black marks a stretch region; the header's first 32 bytes are zeros
	 * patched at the end. Returns null when the top row or left column holds any other colour
	 * than transparent or black, as a plain image does.
	 */
	public static byte[] toNinePatchChunk(Bitmap bitmap) throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// for DIV标识开始
		for (int i = 0; i < 32; i++) {
			out.write(0);
		}

		// Holds the top row without its two corners, read from x=1, so index 0 is the first pixel
		// inside the frame.
		int[] pixels = new int[w - 2];

		// for DIV(左右两边的分割量)
		bitmap.getPixels(pixels, 0, w, 1, 0, w - 2, 1);

		boolean firstXPixel = pixels[0] == Color.BLACK;

		boolean lastXPixel = pixels[pixels.length - 1] == Color.BLACK;

		int xDiv = 0;

		int color = 0;

		// Each colour change writes its index as a division boundary. For example, a top row of
		// [clear, black, black, clear] writes 1 at index 1 and 3 at index 3, so xDiv becomes 2.
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != 0 && pixels[i] != Color.BLACK) {
				return null;
			}
			if (color != pixels[i]) {
				xDiv++;
				writeInt(out, i);
				color = pixels[i];
			}
		}

		// A black run that touches the far edge is closed with a boundary equal to the row length.
		if (lastXPixel) {
			xDiv++;
			writeInt(out, pixels.length);
		}

		// Regions are one more than the boundaries, minus one for each edge that starts or ends
		// black. The example above gives 2+1=3.
		int xcount = xDiv + 1;

		if (firstXPixel) {
			xcount--;
		}

		if (lastXPixel) {
			xcount--;
		}

		pixels = new int[h - 2];

		// for DIV
		bitmap.getPixels(pixels, 0, 1, 0, 1, 1, h - 2);

		boolean firstYPixel = pixels[0] == Color.BLACK;

		boolean lastYPixel = pixels[pixels.length - 1] == Color.BLACK;

		int yDiv = 0;

		color = 0;

		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != 0 && pixels[i] != Color.BLACK) {
				return null;
			}
			if (color != pixels[i]) {
				yDiv++;
				writeInt(out, i);
				color = pixels[i];
			}
		}

		if (lastYPixel) {
			yDiv++;
			writeInt(out, pixels.length);
		}

		int ycount = yDiv + 1;

		if (firstYPixel) {
			ycount--;
		}

		if (lastYPixel) {
			ycount--;
		}

		// One int of value 1 is written per region, and the number of regions is the product of
		// the horizontal and vertical region counts.
		int count = xcount * ycount;

		for (int i = 0; i < count; i++) {
			writeInt(out, 1);
		}

		byte[] chunk = out.toByteArray();
		// Patches the zeroed header: byte 0 is set to 1, then the x division count, the y division
		// count and the region count, each stored as one byte.
		chunk[0] = 0x1;
		chunk[1] = (byte) xDiv;
		chunk[2] = (byte) yDiv;
		chunk[3] = (byte) count;

		fillPadding(bitmap, chunk);

		return chunk;
	}

	public static Bitmap loadBitmap(Context context, String fileName)
			throws IOException, IllegalAccessException, NoSuchFieldException {
		// fileName is a path inside the app's assets.
		InputStream in = context.getAssets().open(fileName);

		Bitmap bitmap = decodeNinePatch(in);

		in.close();

		return bitmap;
	}

}
