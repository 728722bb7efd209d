/*
 * Lets the user either pick photos or take one with the camera. showPhotoDialog shows a
 * SelectPicPopupWindow at the bottom of the activity's R.id.main view. Picking starts
 * NativePhotoActivity with request code 1 and the max extra. Taking a photo starts the camera with
 * request code 1080 and writes to a new jpg in the public Pictures directory. The host Activity
 * receives both results. After a capture it calls getFilePath, which returns the stored path only
 * if that file now exists.
 */
package com.fenvalix.lib.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.fenvalix.lib.nativ.NativePhotoActivity;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.view.SelectPicPopupWindow;
import com.fenvalix.lkbj.R;

import java.io.File;

public class PhotoDialog {
	/**
	 * 自定义的弹出框类
	 */
	private SelectPicPopupWindow menuWindow;
	/**
	 * 拍照保存的文件路径
	 */
	protected String filePath;
	private Activity context;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1080;
	private int max;

	public PhotoDialog(Activity context) {
		this.context = context;
	}

	public SelectPicPopupWindow showPhotoDialog(int max) {
		// Stored for the pick branch, which passes it on as the "max" extra.
		this.max = max;
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(context, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((View) context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		return menuWindow;
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup closes first for every click, including unknown ids.
			menuWindow.dismiss();

			switch (v.getId()) {
				case R.id.btn_pick_photo:
					// 选择照片
					Intent i = new Intent();
					i.setClass(context, NativePhotoActivity.class);
					i.putExtra("max", max);
					// Request code 1 separates picked results from camera results, which use 1080.
					context.startActivityForResult(i, 1);
					break;
				case R.id.btn_take_photo:
	
					takePicture();
					break;
				default:
					break;
			}

		}
	};

	// 拍照

	@SuppressLint("NewApi")
	public void takePicture() {
		// Without mounted external storage, the code only logs and shows a toast; filePath keeps
		// its old value.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			// Named by the current time in milliseconds, so successive shots get distinct files.
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			// Saved before the camera runs. If the capture is cancelled and no file appears,
			// getFilePath returns "".
			filePath = outFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			context.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} else {
			Log.e("拍照", "请确认已经插入SD卡");
			T.show(context, "请确认已经插入SD卡", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Returns an empty string while no picture was taken or no file exists at the stored path.
	 */
	public String getFilePath() {
		if (filePath == null) {
			return "";
		}
		File file = new File(filePath);
		if (file.exists()) {
			return filePath;
		} else {
			return "";
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
