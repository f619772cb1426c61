/*
 * Loads an image file at reduced size in two passes: a bounds-only decode reads its dimensions,
 * then a real decode uses the largest power-of-two sample size that keeps the sides at least 480
 * wide and 800 high.
 */
package com.obrerel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/** Decodes an image file scaled down by a power of two to about 480x800. */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 2000×3000 image gives 2 (1000×1500), because doubling again would make it
		// 500×750, which is too short.
		while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH
				&& options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
