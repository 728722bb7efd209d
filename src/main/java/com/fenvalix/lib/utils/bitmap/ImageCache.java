/*
 * Keeps decoded bitmaps in an LruCache whose capacity and entry sizes are both counted in
 * kilobytes. ImageCacheParams supplies the limit, 5 MB by default.
 */
package com.fenvalix.lib.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * 图片内存缓存
 */
public class ImageCache {

	private LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Must use the same unit as memCacheSize. For example, a 100x100 ARGB_8888 bitmap
				// counts as 39 KB.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static class ImageCacheParams {
		public File diskCacheDir;
		public int memCacheSize = 5 * 1024;
		public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

		public ImageCacheParams(File diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
		}

		/**
		 * 内存缓存占可用内存的比例（0.01 - 0.8），单位 KB
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			// For example, a percent of 0.1 on a 64 MB heap gives 6554 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
