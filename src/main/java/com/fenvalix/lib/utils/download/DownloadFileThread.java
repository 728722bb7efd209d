package com.fenvalix.lib.utils.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.fenvalix.lib.conn.ConnectUtil;
import com.fenvalix.lib.utils.download.interfaces.DownloadUIRef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件在别处下载时
 * 
 */
public class DownloadFileThread extends AsyncTask<String, Integer, String> {
	
	/**
	 * Folder "bask" on the external storage; downloads are stored here and the folder is
	 * created on first use.
	 */
	public final static String PATH = Environment.getExternalStorageDirectory().getPath() + "/bask";

	private DownloadUIRef<Integer> downloadUIRef;
	
	public DownloadUIRef<Integer> getDownloadUIRef() {
		return downloadUIRef;
	}

	public void setDownloadUIRef(DownloadUIRef<Integer> downloadUIRef) {
		this.downloadUIRef = downloadUIRef;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpUrl = params[0];
		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1,
				httpUrl.length());
		String path = PATH + "/" + fileName;

		File file = new File(path);
		// If a file with that name already exists, nothing is downloaded and the same path is
		// still returned; a name taken from a query string (the APK) is fetched again.
		if (!file.exists() || fileName.contains("?")) {
			// Written to a .tmp file that becomes the file only when complete.
			File tmp = new File(path + ".tmp");
			boolean done = false;
			URL myURL;
			try {
				myURL = new URL(ConnectUtil.toServer(httpUrl));
				try {
					HttpURLConnection conn = (HttpURLConnection) myURL
							.openConnection();
					InputStream is = conn.getInputStream();
					int downFileSize = 0;
					FileOutputStream fos = new FileOutputStream(tmp);

					byte buf[] = new byte[1024];
					int progress = 0, tempProgress = 0, readCount = 0;
					conn.connect();
					if (conn.getResponseCode() < 400) {
						// 获取文件大小
						int fileSize = conn.getContentLength();
						while ((readCount = is.read(buf)) != -1) {
							downFileSize += readCount;// 累计总下载大小
							// Whole-number percent of the reported length; for example, 512 of
							// 2048 bytes gives 25.
							progress = (int) ((double) downFileSize * 100 / fileSize);// 当前进度
							fos.write(buf, 0, readCount);
							synchronized (this) {
								// Progress is reported only when the percent changes, and once
								// more when the byte count reaches the reported length.
								if (downFileSize == fileSize) {
									publishProgress(progress);
								} else if (tempProgress != progress) {
									publishProgress(progress);
									tempProgress = progress;
								}
							}
						}
						done = fileSize < 0 || downFileSize == fileSize;
					} else {
						Log.i("time", "time exceed");
					}
					conn.disconnect();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			if (!done || !tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
		}
		// The path, or null when the download failed.
		return path;
	}

	@Override
	protected void onPostExecute(String result) {
		downloadUIRef.finish(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		downloadUIRef.refUI(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	
	/**
	 * 判断文件是否存在
	 */
	public static boolean isExist(String httpUrl) {
		int start = httpUrl.lastIndexOf("/");
		String fileName = httpUrl.substring(start + 1, httpUrl.length());
		return false;
	}
}
