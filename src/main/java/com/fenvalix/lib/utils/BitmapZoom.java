/*
 * Stretches a bitmap to an exact width and height with filtering, without keeping the aspect
 * ratio. A null input returns null.
 */
package com.fenvalix.lib.utils;

import android.graphics.Bitmap;

public class BitmapZoom {

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap bitmapZoomBySize(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
