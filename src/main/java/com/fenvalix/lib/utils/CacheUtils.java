/*
 * Builds an image cache rooted at a per-app path, preferring external storage when it is mounted
 * and otherwise falling back to the app's data directory. getImageCache resolves the folder
 * through getImagePath and passes it to ImageCache along with a 0.25f memory setting and PNG
 * compression.
 */
package com.fenvalix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.fenvalix.lib.utils.bitmap.ImageCache;

import java.io.File;
import java.io.IOException;

public class CacheUtils {
	/**
	 * 获得图片缓存类
	 */
	public static ImageCache getImageCache(Context context, String path) {
		// 创建ImageCache对象
		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(
				new File(CacheUtils.getImagePath(context, path)));
		// 设置内存缓存的大小
		imageCacheParams.setMemCacheSizePercent(context, 0.25f);
		// 设置压缩格式
		imageCacheParams.compressFormat = Bitmap.CompressFormat.PNG;
		return new ImageCache(imageCacheParams);
	}
	/**
     * 创建图片的存储位置
     */

    public static String getImagePath(Context context,String path) {

        File file = null;
        if (isSDCardExist()) {
            // Only the first segment gets mkdirs: for "img/cache" the folder
            // <external>/<package>/img is made and then an empty file cache inside it; for a
            // single segment "img" the directory itself is made, so the exists check skips file
            // creation.
            String[] str = path.split("/");
            String dir = Environment.getExternalStorageDirectory().getPath()
                    + "/" + context.getPackageName() + "/" + str[0];
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/" + context.getPackageName() + "/" + path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            file = new File(getDataPath(context)+"/" +path);
        }
        return file.getPath();
    }
    /**
     *  SD卡是否存在
     */
    public static boolean isSDCardExist() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
    /**
     * 获取data路径
     */
    public static String getDataPath(Context context) {
        return "/data/data/" + context.getPackageName();
    }
}
