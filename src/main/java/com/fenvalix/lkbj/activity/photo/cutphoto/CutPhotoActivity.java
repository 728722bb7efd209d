/*
 * Loads the chosen photo scaled down toward 640 pixels and shows it in a view as tall as the
 * screen is wide. Both preview and confirm crop the largest centred square with cut. Preview
 * passes JPEG bytes to PreviewActivity without writing a file, while confirm writes the crop into
 * the image cache before one of the three delivery paths runs.
 */
package com.fenvalix.lkbj.activity.photo.cutphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.utils.CacheUtils;
import com.fenvalix.lib.utils.FileUtils;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.utils.TypeConverter;
import com.fenvalix.lib.utils.bitmap.ImageResizer;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.PhotoPushActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Crops the picked photo to the centred square shown on screen. Extras: "imgPath", "ishead",
 * "two", "index". A head photo returns result 1 with "head"; a second photo is broadcast as
 * "com.img.send" with "imgPath" and "index"; any other photo opens PhotoPushActivity.
 */
@OnClick(value = { R.id.return_btn, R.id.cut_ok_btn, R.id.cut_preview_btn })
public class CutPhotoActivity extends BasicActivity implements View.OnClickListener {

	@FindById(R.id.cut_img_view)
	private ImageView cutImgView;

	private Bitmap bitmap;
	private boolean ishead;
	private boolean two;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_photo_activity);
		initView();
		Intent intent = getIntent();
		ishead = intent.getBooleanExtra("ishead", false);
		two = intent.getBooleanExtra("two", false);
		index = intent.getIntExtra("index", 0);
		// Sampled decoding keeps memory low; a null bitmap shows a message and finishes before the
		// view is touched.
		bitmap = ImageResizer.decodeSampledBitmapFromFile(intent.getStringExtra("imgPath"), 640, 640);
		if (bitmap == null) {
			T.showShort(context, "图片加载失败");
			finish();
			return;
		}
		// 显示区域为正方形，即裁剪后的范围
		cutImgView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
		cutImgView.setImageBitmap(bitmap);
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
	}

	private Bitmap cut() {
		// Takes the shorter side and centres it, e.g. 640x480 gives size 480 at x offset 80 and y
		// offset 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.cut_preview_btn:
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Preview compresses to JPEG at quality 90 and passes the bytes as an extra.
			cut().compress(Bitmap.CompressFormat.JPEG, 90, out);
			Intent preview = new Intent(context, PreviewActivity.class);
			preview.putExtra("bitmap", out.toByteArray());
			startActivity(preview);
			break;
		case R.id.cut_ok_btn:
			// A UUID name under "cutphoto/" gives each crop its own file.
			String path = CacheUtils.getImagePath(context, "cutphoto/" + TypeConverter.getUUID() + ".jpg");
			try {
				FileUtils.compressAndWriteFile(cut(), context, path);
			} catch (IOException e) {
				e.printStackTrace();
				T.showShort(context, "图片保存失败");
				// On a write failure the screen stays open so the user can try again.
				return;
			}
			// "ishead" is checked before "two", so a request with both set returns the head
			// result.
			if (ishead) {
				Intent data = new Intent();
				data.putExtra("head", path);
				// The result code is 1, not RESULT_OK, so the caller must check for 1.
				setResult(1, data);
			} else if (two) {
				Intent send = new Intent("com.img.send");
				send.putExtra("imgPath", path);
				send.putExtra("index", index);
				sendBroadcast(send);
			} else {
				Intent push = new Intent(context, PhotoPushActivity.class);
				push.putExtra("imgPath", path);
				startActivity(push);
			}
			finish();
			break;
		}
	}
}
