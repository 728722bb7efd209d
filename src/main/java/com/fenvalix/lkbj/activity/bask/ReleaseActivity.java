package com.fenvalix.lkbj.activity.bask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.person.PersonInfoActivity;
import com.fenvalix.lkbj.activity.photo.PhotoActivity;
import com.fenvalix.lkbj.manager.modifybask.ModifyBask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Refurbish
@SendHander
public class ReleaseActivity extends BasicActivity implements View.OnClickListener {
	@FindById(R.id.iv_return)
	private ImageView iv_return;
	@FindById(R.id.release)
	private TextView release;
	@FindById(R.id.et_text)
	private EditText content;
	@FindById(R.id.one_photo)
	private ImageView oneimge;
	@FindById(R.id.two_photo)
	private ImageView twophoto;
	@FindById(R.id.tab1)
	private TextView tab1;
	@FindById(R.id.tab2)
	private TextView tab2;
	@FindById(R.id.tab3)
	private TextView tab3;
	@FindById(R.id.tab4)
	private TextView tab4;
	@FindById(R.id.tab5)
	private TextView tab5;
	@FindById(R.id.tab6)
	private TextView tab6;
	@FindById(R.id.et_tab)
	private EditText tabtext;
	/**
	 * Read once in initview; it decides whether images are set up, whether the tabs respond and
	 * whether release does anything.
	 */
	private boolean ismodify;
	private String text;
	private List<String> imgPathList;
	private String imgPath;
	/**
	 * Not used here except to be handed back unchanged in the result intent.
	 */
	private int key;
	private int id;
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.release);
		initview();
	}

	public void initview() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
		release.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		// This store carries the first image's path from one launch of this screen to a later one.
		SharedPreferences sf = getSharedPreferences("imgpath", MODE_PRIVATE);
		imgPathList = new ArrayList<String>();
		imgPath = getIntent().getStringExtra("imgPath");
		ismodify = getIntent().getBooleanExtra("Modify", false);

		String text = getIntent().getStringExtra("content");
		id = getIntent().getIntExtra("id", 0);
		key = getIntent().getIntExtra("key", 0);
		content.setText(text);

		boolean two = getIntent().getBooleanExtra("two", false);
		// BitmapFactory.decodeFile returns null when the path is null or cannot be decoded, and
		// the image view then shows nothing.
		photo = BitmapFactory.decodeFile(imgPath);
		if (!ismodify) {
			if (two) {

				// Reads the path stored under "one" by an earlier single-image launch; with
				// nothing saved this is null.
				String oneimg = sf.getString("one", null);
				Bitmap onephoto = BitmapFactory.decodeFile(oneimg);
				oneimge.setImageBitmap(onephoto);
				twophoto.setImageBitmap(photo);
				// The list ends up as [new image, saved first image].
				imgPathList.add(imgPath);
				imgPathList.add(oneimg);
				// With both slots filled, tapping the second image does nothing.
				twophoto.setOnClickListener(null);
			} else {
				oneimge.setImageBitmap(photo);
				// commit writes synchronously, so the path is stored before the user can start the
				// second pick.
				sf.edit().putString("one", imgPath).commit();
				twophoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, PhotoActivity.class);
						intent.putExtra("two", true);
						startActivity(intent);
					}
				});
			}
		}
		tabclick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK is handled; the reply must carry "imgPath" and a
		// "bitmap" extra.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String imgPath = extras.getString("imgPath");
			Bitmap bitmap = (Bitmap) extras.get("bitmap");
			twophoto.setImageBitmap(bitmap);
			imgPathList.add(imgPath);
		}
	}

	public void tabclick() {
		// In modify mode the tabs get no listener, so the tag field cannot be changed by them.
		if (!ismodify) {
			tab1.setOnClickListener(this);
			tab2.setOnClickListener(this);
			tab3.setOnClickListener(this);
			tab4.setOnClickListener(this);
			tab5.setOnClickListener(this);
			tab6.setOnClickListener(this);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:

			finish();
			break;
		case R.id.release:
			// Outside modify mode this button has no effect.
			if (ismodify) {
				goTo();
			}

			break;
		case R.id.tab1:
			tabtext.setText("绘画");
			break;
		case R.id.tab2:
			tabtext.setText("书法");
			break;
		case R.id.tab3:
			tabtext.setText("广场舞");
			break;
		case R.id.tab4:
			tabtext.setText("太极");
			break;
		case R.id.tab5:
			tabtext.setText("游泳健身");

			break;
		case R.id.tab6:
			tabtext.setText("歌剧团");
			break;

		default:
			break;
		}
	}

	public void goTo() {
		if (ismodify) {
			String text = content.getText().toString();
			boolean started = ModifyBask.getInstance().modifyBask(id, text);
			// When modifyBask returns false the screen stays open and no result is set.
			if (started) {
				Intent intent = new Intent(this, PersonInfoActivity.class);
				intent.putExtra("content", text);
				intent.putExtra("key", key);
				// The caller receives result code 1 with the edited "content" and the original
				// "key".
				setResult(1, intent);
				finish();
			}
		}
	}

	public synchronized void callBack(Map<String, Object> map) {
		// Unboxing fails on a missing code; any value other than 0 is reported as failure.
		if ((Integer) map.get("code") == 0) {
			OsMessage osMessage = new OsMessage();
			Message message = osMessage.getMessage(getClass(), 0);
			handler.sendMessage(message);
		} else {
			OsMessage osMessage = new OsMessage();
			Message message = osMessage.getMessage(getClass(), 1);
			handler.sendMessage(message);
		}

	}

	public void todo(Message msg) {
		// 0 and 1 come only from callBack above; other values are ignored.
		switch (msg.what) {
		case 0:
			T.showShort(context, "动态修改成功!");
			break;
		case 1:
			T.showShort(context, "动态修改失败!");
			break;

		default:
			break;
		}

	}

}
