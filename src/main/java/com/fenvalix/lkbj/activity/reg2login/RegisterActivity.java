package com.fenvalix.lkbj.activity.reg2login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.loadui.annotate.FindById;
import com.fenvalix.lib.loadui.annotate.OnClick;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lib.utils.T;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.handler.LkbjHandler;
import com.fenvalix.lkbj.manager.bismanager.login.LoginManager;
import com.fenvalix.lkbj.manager.bismanager.register.RegisterManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Refurbish
@SendHander
@OnClick({ R.id.register_btn, R.id.protocol_btn, R.id.return_btn })
public class RegisterActivity extends BasicActivity implements View.OnClickListener {
	@FindById(R.id.register_btn)
	private Button registerBtn;
	@FindById(R.id.pass_edit)
	private EditText passEdit;
	@FindById(R.id.comfir_pass_edit)
	private EditText comfirPassEdit;
	@FindById(R.id.protocol_btn)
	private TextView protocolBtn;
	@FindById(R.id.return_btn)
	private LinearLayout returnBtn;

	// Null until callBack first needs it. It is then taken from getLoginConfig and reused for both
	// the login and the save.
	private LoginConfig loginConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		// The handler comes from LkbjHandler for this activity, and onDestroy removes the entry
		// again by class name.
		handler = LkbjHandler.getInitialise(this);
		// Kept so the register branch can hide the soft keyboard.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		setProgressDialog(true);
	}

	protected void onResume() {
		super.onResume();
		checkMemoryCard();
		validateInternet();
		XmppConnectionManager.getInstance().init(getLoginConfig());
	}

	@Override
	public void initView() {
		super.initView();
		AnalyzeAnnotate.onClick(this, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 返回
		 */
		case R.id.return_btn:
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		/**
		 * 点击注册按钮
		 */
		case R.id.register_btn:
			// The keyboard is hidden before validation, so it closes whether or not the checks
			// pass.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String passWord = passEdit.getText().toString();
			String confirmPass = comfirPassEdit.getText().toString();
			// The checks run in order and stop at the first failure: empty password, empty
			// confirmation, mismatch, then length. Example: "abc12" typed twice passes the first
			// three checks and is rejected for having 5 characters.
			if (StringUtils.isEmpty(passWord)) {
				T.showShort(context, "密码不能为空");
				break;
			}
			if (StringUtils.isEmpty(confirmPass)) {
				T.showShort(context, "确认密码不能为空");
				break;
			}
			if (!confirmPass.equals(passWord)) {
				T.showShort(context, "两次输入的密码不一致");
				break;
			}

			if (passWord.length() < 6) {
				T.showShort(context, "密码长度不能小于6位");
				break;
			}
			startProgressDialog();
			// Only the password is sent; the username arrives later through callBack.
			RegisterManager.getInstance(app).register(this, passWord);
			break;
		case R.id.protocol_btn:
			Intent agreementIntent = new Intent();
			agreementIntent.setClass(context, UserAgreementActivity.class);
			startActivity(agreementIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens LoginActivity and finishes this screen.
		if (keyCode == event.KEYCODE_BACK) {
			Intent home = new Intent(this, LoginActivity.class);
			startActivity(home);
			finish();
		}

		return false;
	}

	public void callBack(Map<String, Object> map) {
		int code = (Integer) map.get("code");
		if (code == 20150824) {
			String username = map.get("username").toString();
			if(loginConfig==null){
				loginConfig = getLoginConfig();
			}
			loginConfig.setUsername(username);
			setUname(username);
			// The password is read from the field again rather than from the value validated at
			// click time.
			loginConfig.setPassword(passEdit.getText()
					.toString());
			loginConfig.setOther(false);
			LoginManager.getInstance(this).login(this, loginConfig);
		} else if (code == 20150813) {
			// Saves the loginConfig that was filled in the 20150824 branch.
			saveLoginConfig(loginConfig);
			OsMessage message = new OsMessage();
			Message	msg = message.getMessage(getClass(), code);
			handler.sendMessage(msg);
		} else if(code == 136583255){/*网络连接异常*/
			OsMessage message = new OsMessage();
			Message	msg = message.getMessage(getClass(), code);
			handler.sendMessage(msg);
		}else {
			OsMessage message = new OsMessage();
			Message	msg = message.getMessage(getClass(), map, code);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 针对callback进行处理
	 */
	public void todo(Message msg) {
		Intent intent = new Intent();
		switch (msg.what) {
		// Only this case leaves the screen; codes with no case simply fall through to closing the
		// dialog.
		case 20150813:// 注册成功
			intent.setClass(context, PerfectDataActivity.class);
			startActivity(intent);
			finish();
			break;
		case 401:
			T.showShort(context, "用户名或密码错误");
			break;
		case 403:
			T.showShort(context, "无法连接服务器");
			break;
		case 136583255:
			T.showShort(context, "网络连接异常或服务器无响应，请稍后再试");
			break;
		}
		stopProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		// Unregisters this activity from LkbjHandler, matching the getInitialise call in onCreate.
		LkbjHandler.removeActivity(this.getClass().getName());
	}
}
