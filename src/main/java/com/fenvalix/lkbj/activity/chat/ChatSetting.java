/*
 * Shows settings for one contact, passed in as the serializable "user" extra: the contact's nick,
 * username and avatar, plus a shield toggle. The toggle state lives in the "shield"
 * SharedPreferences file, keyed by the contact's name; onCreate reads it and each tap writes it.
 * Taps open the personal data screen with the same user, or ChatRecord with the contact's name and
 * nick as "username" and "nick".
 */
package com.fenvalix.lkbj.activity.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.view.pictureGallery.CircleImageView;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.person.PersonalDataActivity;
import com.fenvalix.lkbj.entity.OfUserEntity;

@OnClick({ R.id.return_btn, R.id.person_information, R.id.chat_record,
		R.id.shield })
public class ChatSetting extends BasicActivity implements View.OnClickListener {

	@FindById(R.id.person_information)
	private RelativeLayout person_information;
	@FindById(R.id.chat_record)
	private RelativeLayout chat_record;
	@FindById(R.id.shield)
	private RelativeLayout shield;
	@FindById(R.id.head)
	private CircleImageView head;
	@FindById(R.id.return_btn)
	private LinearLayout return_btn;
	@FindById(R.id.shielded)
	private ImageView shielded;
	@FindById(R.id.username)
	private TextView username;
	@FindById(R.id.num)
	private TextView num;

	private String nick, avatar, number;
	private int sex;
	private SharedPreferences spf;
	private boolean isShield;

	private OfUserEntity user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_set);

		// Opened before initView so the toggle icon can match the stored state.
		spf = getSharedPreferences("shield", 0x8000);

		// onCreate reads fields from user right away, so callers must supply this extra.
		user = (OfUserEntity) getIntent().getSerializableExtra("user");

		// A key that was never written defaults to false, so a contact never toggled shows as
		// unshielded.
		isShield = spf.getBoolean(user.getName(), false);

		avatar = user.getAvatar();
		nick = user.getNick();
		// number holds getName(), the same key used for shielding and passed to ChatRecord as
		// "username", while the num label shows getUsername().
		number = user.getName();

		initView();

	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);

		username.setText(user.getNick());
		num.setText(user.getUsername());

		// The avatar path is appended to a fixed servlet address and loaded into the circular head
		// view.
		ApplicationContext.userAvatar
				.DisplayImage(
						"http://203.0.113.10:9090/plugins/userinfo/userInfoServlet?type=downFile&curfile="
								+ avatar, head);

		if (isShield) {
			shielded.setImageResource(R.mipmap.setting_open);
		} else {
			shielded.setImageResource(R.mipmap.setting_close);
		}

	}

	@Override
	public void onClick(View v) {

		// Created on every click, though only two cases use it.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.person_information:
			intent.setClass(context, PersonalDataActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		case R.id.chat_record:
			intent.setClass(context, ChatRecord.class);
			intent.putExtra("username", number);
			intent.putExtra("nick", nick);
			startActivity(intent);
			break;
		case R.id.shield:
			// Flips isShield, persists it synchronously with commit, then updates the icon;
			// setting_open marks a shielded contact.
			if (isShield) {
				isShield = false;
				spf.edit().putBoolean(user.getName(), isShield).commit();

				shielded.setImageResource(R.mipmap.setting_close);

			} else {
				isShield = true;
				spf.edit().putBoolean(user.getName(), isShield).commit();

				shielded.setImageResource(R.mipmap.setting_open);
			}
			break;
		}

	}

}
