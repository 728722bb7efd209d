/*
 * Makes an ImageView open a full-screen preview when clicked. maxImageDialog only registers the
 * click listener; each click builds a fresh dialog, loads the image through ImageLoadUtils and
 * sizes the window to the screen below the visible frame's top. Clicking the enlarged image closes
 * it. The loader's context must be an Activity, because setParams needs its window.
 */
package com.fenvalix.lib.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lkbj.R;

public class MaxImageDialog {

	private static MaxImageDialog maxImageDialog = null;
	private Dialog dialog;

	private MaxImageDialog() {

	}

	public static MaxImageDialog getInstance() {
		// Every call builds a new instance and overwrites the static field, so callers do not
		// share one.
		maxImageDialog = new MaxImageDialog();
		return maxImageDialog;
	}

	/**
	 * Only registers a click listener. Each click builds a new dialog; isUrl true loads through
	 * DisplayImage and false through DisplayPath.
	 */
	public void maxImageDialog(ImageView msgImg, String path, final ImageLoadUtils imageLoadUtils, final boolean isUrl) {
		msgImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field holds the latest dialog; the inner listener dismisses whatever the
				// field holds when clicked.
				dialog = new Dialog(imageLoadUtils.getContext(), R.style.mydialog);
				ImageView imageView = new ImageView(imageLoadUtils.getContext());

				if (isUrl) {
					imageLoadUtils.DisplayImage(path, imageView, R.mipmap.photo_bj);
				} else {
					imageLoadUtils.DisplayPath(path, imageView, R.mipmap.photo_bj);
				}
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.setContentView(imageView);
				WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
				// The cast throws ClassCastException if the loader's context is not an Activity.
				setParams(lay, (Activity) imageLoadUtils.getContext());

				dialog.show();
			}
		});
	}

	private void setParams(WindowManager.LayoutParams lay, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// rect.top is where the visible frame starts, usually below the status bar; for example,
		// 1920 - 72 = 1848 px tall.
		lay.height = dm.heightPixels - rect.top;

		lay.width = dm.widthPixels;
	}

}
