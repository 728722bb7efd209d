/*
 * Decodes an image file at reduced resolution. A bounds-only pass reads its size, a power-of-two
 * sample size is picked, and a second pass decodes the pixels.
 */
package com.fenvalix.lib.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageResizer {

	/**
	 * 按采样率解码，使图片不小于 reqWidth x reqHeight 的最小尺寸
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Doubles the sample size while both halved sides stay at or above the request. For
		// 4000x3000 with a request of 1000x700, it goes to 2, then to 4 (1000x750), and stops
		// there because 8 would give a height of 375.
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
