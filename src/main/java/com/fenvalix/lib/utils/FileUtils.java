/*
 * Writes a bitmap as JPEG at quality 80 to a path, creating any missing parent folders first.
 */
package com.fenvalix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 把图片压缩成 JPEG 写到 path（上级目录不存在时创建）；bitmap 为空时什么也不写
	 */
	public static void compressAndWriteFile(Bitmap bitmap, Context context, String path) throws IOException {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			// Closing in finally releases the file even when compress throws. Any earlier content
			// is replaced, because the stream is not opened for appending.
			out.close();
		}
	}
}
