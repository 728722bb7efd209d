package com.fenvalix.lkbj.activity.reg2login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.bask.ForgotPassActivity;
import com.fenvalix.lkbj.entity.Lable;
import com.fenvalix.lkbj.manager.bismanager.login.LoginManager;
import com.fenvalix.lkbj.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick({R.id.qq_login_btn,R.id.wx_login_btn,R.id.login_btn,R.id.forgot_pass_btn,R.id.register_btn})
public class LoginActivity extends BasicActivity implements View.OnClickListener {

	@FindById(R.id.user_name_edit)
	private EditText userNameEdit;
	@FindById(R.id.pass_edit)
	private EditText passEdit;

	@FindById(R.id.login_btn)
	private Button loginBtn;
	@FindById(R.id.forgot_pass_btn)
	private TextView forgotPassBtn;
	@FindById(R.id.register_btn)
	private TextView registerBtn;
	@FindById(R.id.qq_login_btn)
	private TextView qqLogin;
	@FindById(R.id.wx_login_btn)
	private TextView wxLogin;

	private LoginConfig loginConfig;
	// Created in onCreate and handed to LoginManager.qqLogin when the QQ button is tapped.
	private Tencent tencent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setProgressDialog(true);
		initView();
		loginConfig = getLoginConfig();
		// Only non-blank saved values are copied, so a blank saved username or password leaves
		// that field untouched.
		if(StringUtils.isNotBlank(loginConfig.getUsername())){
			userNameEdit.setText(loginConfig.getUsername());
		}
		if(StringUtils.isNotBlank(loginConfig.getPassword())){
			passEdit.setText(loginConfig.getPassword());
		}
		
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}
	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
	}
	@Override
	public void onClick(View v) {
		// Used only by the register and forgot-password branches.
		Intent intent = new Intent();
		switch (v.getId()) {
		/**
		 * 注册点击事件
		 */
		case R.id.register_btn:
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			// Register replaces this screen, while the forgot-password branch keeps it on the back
			// stack.
			finish();
			break;
			/**
			 * 微信登录点击事件
			 */
		case R.id.wx_login_btn:
			startProgressDialog();
			LoginManager.getInstance(this).wxLogin();
			break;
		case R.id.qq_login_btn:
			startProgressDialog();
			LoginManager.getInstance(this).qqLogin(tencent,this);
			break;
		case R.id.login_btn:
			String username = userNameEdit.getText().toString();
			String password = passEdit.getText().toString();
			// The username must contain a non-whitespace character, but the password check only
			// rejects an empty string, so a password made of spaces is still sent.
			if(StringUtils.isBlank(username)){
				T.showShort(context, "用户名不得为空");
				break;
			}
			if(StringUtils.isEmpty(password)){
				T.showShort(context, "密码不得为空");
				break;
			}
			loginConfig.setUsername(username);
			loginConfig.setPassword(password);
			loginConfig.setOther(false);
			startProgressDialog();
			LoginManager.getInstance(this).login(this, loginConfig);
			
			break;
			/**
			 * 忘记密码点击事件
			 */
		case R.id.forgot_pass_btn:
			intent.setClass(context, ForgotPassActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	protected void onResume() {
		super.onResume();
		checkMemoryCard();
		validateInternet();
		// onCreate has already set loginConfig by the time this runs, so every return to this
		// screen re-initialises the XMPP manager with the current credentials.
		XmppConnectionManager.getInstance().init(loginConfig);
	}
	public void callBack(Map<String, Object> map) {
		int code = (Integer) map.get("code");
		if(code==3){
			/*
			 * 需要选择标签
			 */
			@SuppressWarnings("unchecked")
			ArrayList<Lable> lableList = (ArrayList<Lable>) map.get("lable");
			OsMessage message = new OsMessage();
			Message 	msg = message.getMessage(getClass(), lableList, code);
			handler.sendMessage(msg);
		}else{
			OsMessage message = new OsMessage();
			Message 	msg = message.getMessage(getClass(), map.get("userinfo"), code);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 针对callback进行处理
	 */
	@SuppressWarnings("unchecked")
	public void todo(Message msg) {
		OsMessage message = (OsMessage) msg.obj;
		Log.e("登录测试", ""+msg.what);
		switch (msg.what) {
		// Shows the first label's id and name as a toast, so the list must hold at least one entry
		// for get(0) to succeed.
		case 3:
			ArrayList<Lable> arr = (ArrayList<Lable>) message.getObject();
			Lable lableVersion = arr.get(0);
			arr.size();
			showToast(lableVersion.getId()+","+lableVersion.getLablename());
			break;
		case 136583255:
			stopProgressDialog();
			T.showShort(context, "网络连接异常或服务器无响应，请稍后再试");
			break;
		case 20150813:
			/*
			 * 保存用户信息
			 */
			saveLoginConfig(loginConfig);
			setUname(loginConfig.getUname());
			/*
			 * 登陆返回列表页并关闭界面
			 */
			Intent intent = new Intent();
			intent.putExtra("islogin", true);
			intent.setClass(context, BaskActivity.class);
			startActivity(intent);
			finish();
			stopProgressDialog();
			break;
		case 401:
		case 403:
			T.showShort(context, "用户名或密码错误");
			break;
		case -1:
			T.showShort(context, "网络连接错误或服务器无响应");
			break;
		// Both codes carry a map with "username" and "token". These become the credentials with
		// other set to true, and the same LoginManager.login call used by the button runs again.
		// Any WXEntryActivity still registered with ApplicationContext is then destroyed.
		case 825:
		case 20150824:
			/*第三方登录成功，用返回的账号登录*/
			OsMessage osm = (OsMessage) msg.obj;
			Map<String, String> map = (Map<String, String>) osm.getObject();
			String username = map.get("username");
			String token = map.get("token");
			loginConfig.setUsername(username);
			loginConfig.setPassword(token);
			loginConfig.setOther(true);
			startProgressDialog();
			LoginManager.getInstance(this).login(this, loginConfig);
			Activity activity = ApplicationContext.getActivity(WXEntryActivity.class
					.getName());
			if (activity != null) {
				ApplicationContext.destroyActivity(activity);
			}
			break;
		default:
			break;
		}
		// Runs after every case, so the dialog is closed whatever the code.
		stopProgressDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens BaskActivity and finishes this screen instead of using the default back
		// handling.
		if(keyCode==event.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(context, BaskActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
