/*
 * Creates a new DownloadFileThread for each call, so separate downloads each get their own task
 * and callback.
 */
package com.fenvalix.lib.utils.download;

import com.fenvalix.lib.utils.download.interfaces.DownloadUIRef;

public class DownLoadUtils {

	/**
	 * 下载文件（在主线程调用）：ui.refUI 收到 0-100 的进度，ui.finish 收到本地路径，失败时为 null
	 */
	public static void download(String url, DownloadUIRef<Integer> ui) {
		DownloadFileThread thread = new DownloadFileThread();
		thread.setDownloadUIRef(ui);
		thread.execute(url);
	}
}
