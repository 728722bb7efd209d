package com.fenvalix.lkbj.activity.reg2login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.view.CircleImageView;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.personcenter.ModifyIdActivity;
import com.fenvalix.lkbj.activity.personcenter.ModifyNameActivity;
import com.fenvalix.lkbj.activity.photo.PhotoActivity;
import com.fenvalix.lkbj.manager.bismanager.register.PerfectDataManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick({ R.id.head, R.id.name, R.id.confirm, R.id.shai_layout })
public class PerfectDataActivity extends BasicActivity implements
		View.OnClickListener {

	/** 控件 */
	@FindById(R.id.head)
	private CircleImageView head;
	@FindById(R.id.name)
	private RelativeLayout name;
	@FindById(R.id.man)
	private CheckBox man;
	@FindById(R.id.woman)
	private CheckBox woman;
	@FindById(R.id.shai_layout)
	private RelativeLayout shaiLayout;
	@FindById(R.id.confirm)
	private TextView confirm;
	@FindById(R.id.shai_number)
	private TextView shaiView;
	@FindById(R.id.tv_name)
	private TextView nametv;

	/** 成员变量 */
	private int sex;
	// File path of the chosen avatar. It starts empty, which keeps confirm hidden until the photo
	// picker returns one.
	private String path = "";
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.improve_information);
		/*
		 * 判断value值来决定是由修改个人信息还是完善个人信息过来的
		 */
		boolean isModify = getIntent().getBooleanExtra("is", false);
		// initView runs first so its default of man checked and sex 0 is in place. showUserData
		// then overrides the boxes, and the listeners update sex to match.
		initView();
		if (isModify) {
			showUserData();
		}
	}

	private void showUserData() {
		LoginConfig config = getLoginConfig();
		nametv.setText(config.getNick());
		// Example: a saved sex of 1 checks woman, whose listener unchecks man and sets sex to 1.
		if (config.getSex() == 0) {
			man.setChecked(true);
			woman.setChecked(false);
		} else {
			woman.setChecked(true);
			man.setChecked(false);
		}
		if (StringUtils.isNotBlank(config.getAvatar())) {
			// The avatar is fetched from the user info servlet, with the stored avatar name passed
			// as curfile.
			imageLoadUtils.DisplayImage(
					"http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
							+ config.getAvatar(), head);
		}

	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
		man.setChecked(true);
		// sex is 0 while man is checked and 1 while woman is; after this default, only the two
		// listeners change it.
		sex = 0;
		// The two listeners keep exactly one box checked, because unchecking one checks the other.
		// Example: tapping the checked man box gives isChecked false, so man stays off, woman
		// turns on and sex becomes 1. A nested setChecked with an unchanged state does not notify
		// its listener, so the pair does not recurse endlessly.
		man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					man.setChecked(true);
					woman.setChecked(false);
					sex = 0;
				} else {
					man.setChecked(false);
					woman.setChecked(true);
					sex = 1;
				}
			}
		});
		woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					man.setChecked(false);
					woman.setChecked(true);
					sex = 1;
				} else {
					man.setChecked(true);
					woman.setChecked(false);
					sex = 0;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 头像上传
		 */
		case R.id.head:
			Intent intentphoto = new Intent(context, PhotoActivity.class);
			intentphoto.putExtra("head", true);
			// onActivityResult branches on resultCode, so the code the picker returns, not this
			// request code, selects the branch.
			startActivityForResult(intentphoto, 4);
			break;
		/**
		 * 专属晒号
		 */
		case R.id.shai_layout:
			Intent shaiIntent = new Intent();
			shaiIntent.setClass(context, ModifyIdActivity.class);
			startActivityForResult(shaiIntent, 100);
			break;
		/**
		 * 昵称
		 */
		case R.id.name:
			String name = nametv.getText().toString();
			Intent intentname = new Intent(context, ModifyNameActivity.class);
			intentname.putExtra("name", name);
			startActivityForResult(intentname, 1);

			break;
		/**
		 * 确认
		 */
		case R.id.confirm:
			startProgressDialog();
			String shaiNumber = shaiView.getText().toString();
			PerfectDataManager initPerfectDataManager = PerfectDataManager
					.getInitPerfectDataManager();
			String uname = getLoginConfig().getUname();
			String nickname = this.nickname;
			String path = this.path;
			int sex = this.sex;
			String chosenShaiNumber = StringUtils.isNotBlank(shaiNumber) ? shaiNumber
					: getLoginConfig().getUsername();
			initPerfectDataManager.commitInformation(PerfectDataActivity.class, uname,
					nickname, path, sex, chosenShaiNumber);

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		super.onActivityResult(requestCode, resultCode, data);
		String id;
		// Branches on the result code set by the child: 4 carries the avatar path under "headimg",
		// 1 the nickname under "name", and 2 the shai number under "id". Missing data or extras
		// leave the fields unchanged.
		switch (resultCode) {
		case 4:
			if (data != null) {
				bundle = data.getExtras();
				if (bundle != null) {
					path = bundle.getString("headimg");
					Bitmap photo = BitmapFactory.decodeFile(path);
					head.setImageBitmap(photo);
				}
			}
			break;
		case 1:
			if (data != null) {
				bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("name");
					// An empty returned name keeps the current nickname.
					if (!name.equals("")) {
						nametv.setText(name);
					}
				}
			}
			break;
		case 2:
			if (data != null) {
				bundle = data.getExtras();
				if (bundle != null) {
					id = bundle.getString("id");
					if (StringUtils.isNotBlank(id)) {
						shaiView.setText(id);
					}
				}
			}
			break;
		}
		// Recomputed after every result, whatever the code, so nickname always matches the view
		// before confirm's visibility is decided.
		nickname = nametv.getText().toString();
		if (StringUtils.isBlank(nickname) || StringUtils.isBlank(path)) {
			confirm.setVisibility(View.GONE);
		} else {
			confirm.setVisibility(View.VISIBLE);
		}
	}

	public void callBack(Map<String, Object> map) {
		int code = (Integer) map.get("code");
		OsMessage message = new OsMessage();
		Message msg = message.getMessage(getClass(), code);
		handler.sendMessage(msg);
	}

	/**
	 * 针对callback进行处理
	 */
	public void todo(Message msg) {
		switch (msg.what) {
		case 0:
			showToast("信息完善成功");
			Intent intent = new Intent();
			intent.setClass(context, BaskActivity.class);
			LoginConfig config = getLoginConfig();
			config.setNick(nickname);
			config.setSex(sex);
			String uname = getUname();
			// The avatar name is derived from uname, not from path; for example, uname "u1" stores
			// "u1.avatar".
			config.setAvatar(uname + ".avatar");
			String shaiNumber = shaiView.getText().toString();
			shaiNumber = StringUtils.isNotBlank(shaiNumber) ? shaiNumber
					: getLoginConfig().getUsername();
			// The shai number becomes the saved username, or the existing username is kept when
			// the shai number is blank.
			config.setUsername(shaiNumber);
			intent.putExtra("islogin", true);
			saveLoginConfig(config);
			startActivity(intent);
			finish();
			break;
		case 2:
			showToast("这个晒号已经有人在使用了，请您更换晒号");
			break;
		case 1:
			showToast("信息完善失败");
			break;
		case -1:
			showToast("请检查您的网络网络");
		default:
			break;
		}
		// Runs for every code, so the dialog started by confirm always closes.
		stopProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen and returns true, so this activity moves to the
		// background instead of finishing.
		if (keyCode == event.KEYCODE_BACK) {
			/*
			 * 回到主页面
			 */
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
