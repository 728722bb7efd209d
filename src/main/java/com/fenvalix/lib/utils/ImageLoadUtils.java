/*
 * Wraps the shared ImageLoader singleton to show remote and local images in ImageViews. The first
 * instance configures the singleton once: a memory cache sized at an eighth of the heap, and a
 * downloader that rewrites each URL through ConnectUtil.toServer only when fetching. Every display
 * call uses the same options: one placeholder resource for the loading, empty and failed states,
 * memory and disk caching, and RGB_565 bitmaps.
 */
package com.fenvalix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenvalix.lib.conn.ConnectUtil;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * 图片加载（Universal-Image-Loader）。缓存键是调用者给的原始 URL，
 * 下载时才经 ConnectUtil.toServer 换成当前服务器地址。
 */
public class ImageLoadUtils {

	private Context context;
	private ImageLoader imageLoader;

	public ImageLoadUtils(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// Later instances skip init, so the first caller's application context decides the
		// configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(createConfiguration(context.getApplicationContext()));
		}
	}

	public Context getContext() {
		return context;
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options(0));
	}

	public void DisplayImage(String url, ImageView imageView, int defaultRes) {
		imageLoader.displayImage(url, imageView, options(defaultRes));
	}

	/**
	 * 显示本地图片
	 */
	public void DisplayPath(String path, ImageView imageView) {
		imageLoader.displayImage("file://" + path, imageView, options(0));
	}

	public void DisplayPath(String path, ImageView imageView, int defaultRes) {
		imageLoader.displayImage("file://" + path, imageView, options(defaultRes));
	}

	/**
	 * 只清内存缓存，磁盘缓存按条目删除
	 */
	public void clearCache() {
		imageLoader.clearMemoryCache();
	}

	/**
	 * A defaultRes of 0 sets no placeholder image. RGB_565 uses two bytes per pixel instead of
	 * four, which halves memory but drops transparency.
	 */
	private DisplayImageOptions options(int defaultRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private static ImageLoaderConfiguration createConfiguration(Context context) {
		// maxMemory is in bytes, so a 256 MB heap gives a 32 MB cache.
		final MemoryCache lru = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
		// 内存缓存的键是 "url_宽x高"，按 url 删除时删掉它的所有尺寸
		MemoryCache memoryCache = new MemoryCache() {
			public boolean put(String key, Bitmap value) {
				return lru.put(key, value);
			}

			public Bitmap get(String key) {
				return lru.get(key);
			}

			public Bitmap remove(String key) {
				MemoryCacheUtils.removeFromCache(key, lru);
				// The prefix sweep removes the sized entries. The exact key is then removed too,
				// and its bitmap, if any, is returned.
				return lru.remove(key);
			}

			public Collection<String> keys() {
				return lru.keys();
			}

			public void clear() {
				lru.clear();
			}
		};
		BaseImageDownloader downloader = new BaseImageDownloader(context) {
			@Override
			protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
				// Only network fetches are rewritten. File URIs from DisplayPath pass through the
				// base class unchanged.
				return super.getStreamFromNetwork(ConnectUtil.toServer(imageUri), extra);
			}
		};
		return new ImageLoaderConfiguration.Builder(context).memoryCache(memoryCache)
				.imageDownloader(downloader).build();
	}
}
