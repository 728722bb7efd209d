/*
 * Lets the user pick photos from one album in a grid, capped at a maximum count, and hands the
 * edited album back to the caller. initView reads the album and the limit from the launching
 * intent, counts photos already selected and wires the grid and the two header buttons. The grid
 * listener toggles flags on that album object and keeps chooseNum and the title text in step.
 */
package com.fenvalix.lib.nativ;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalix.lib.adapter.PhotoAdappter;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.pojo.PhotoAibum;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lkbj.R;

/**
 * 相片详细
 * 
 */
public class NativePhotoDetailedActivity extends BasicActivity implements OnClickListener {

	private LinearLayout returnBtn;
	private LinearLayout titleBtn;
	private GridView gv;
	private TextView tv;
	/**
	 * Upper limit on selected photos, taken from the intent extra "max"; it is 1 when the extra is
	 * absent.
	 */
	private int max;
	/**
	 * Number of selected photos in aibum; initView recounts it and each grid toggle moves it by
	 * one, so it matches the flags.
	 */
	private int chooseNum = 0;
	private PhotoAibum aibum;
	private PhotoAdappter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;

		// Returns the album with its selection flags under "data" with result code 8089; the
		// return button instead finishes without setting a result.
		case R.id.title_btn:
			Intent intent = new Intent();
			intent.putExtra("data", aibum);
			setResult(8089, intent);
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		tv = (TextView) findViewById(R.id.title_btn_text);
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		max = getIntent().getIntExtra("max", 1);
		for (int i = 0; i < aibum.getBitList().size(); i++) {
			if (aibum.getBitList().get(i).isSelect()) {
				chooseNum++;
			}
		}
		gv = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdappter(this, aibum);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(gvItemClickListener);

		String data = String
				.format(getString(R.string.photo_string), chooseNum, max);
		tv.setText(data);
		returnBtn = (LinearLayout) findViewById(R.id.return_btn);
		titleBtn = (LinearLayout) findViewById(R.id.title_btn);
		titleBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
	}

	/**
	 * GridView 条目点击监听
	 */
	private OnItemClickListener gvItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (aibum.getBitList().get(position).isSelect()) {
				aibum.getBitList().get(position).setSelect(false);
				chooseNum--;
			} else {
				// A new selection is refused once the cap is reached: with max 3 and three chosen,
				// tapping an unselected photo only shows a toast, while tapping a selected one
				// still drops the count to 2.
				if (chooseNum >= max) {
					T.show(context, "您最多能选择" + max + "张图片", Toast.LENGTH_LONG);
					return;
				}
				aibum.getBitList().get(position).setSelect(true);
				chooseNum++;
			}
			String data = String.format(
					getString(R.string.photo_string), chooseNum,max);
			tv.setText(data);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void initView(View target) {

	}
}
