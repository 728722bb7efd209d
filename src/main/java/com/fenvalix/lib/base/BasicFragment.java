/*
 * Base fragment that on creation opens a private SharedPreferences file, keeps the host activity
 * as its context and creates an ImageLoadUtils whose cache is cleared in onDestroy. The context
 * and preferences are only set in onCreate, so the progress dialog helpers and getLoginConfig
 * depend on onCreate having run first. getLoginConfig assembles a LoginConfig from stored values,
 * falling back to resource defaults, and picks one of two credential pairs. initView binds
 * annotated fields through AnalyzeAnnotate. Subclasses must supply the three renovation overloads.
 */
package com.fenvalix.lib.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvalix.lib.loadui.analyze.AnalyzeAnnotate;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.utils.ImageLoadUtils;
import com.fenvalix.lib.view.CustomProgressDialog;
import com.fenvalix.lkbj.R;

/**
 * fragment基类
 * 
 */
public abstract class BasicFragment extends Fragment {

	
	
	/**
	 * Host activity captured in onCreate; it stays null until then, so dialogs built before
	 * onCreate get a null context.
	 */
	private Context context;
	
	/**
	 * 进度条
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * 图片加载类
	 */
	protected ImageLoadUtils imageLoadUtils;
	protected SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getActivity().getSharedPreferences("eim_login_set",
				Context.MODE_PRIVATE);
		context = getActivity();
		imageLoadUtils = new ImageLoadUtils(context);
	}
	
	/**
	 * 显示登录进度条
	 */
	public void startProgressDialog() {
		// The dialog is created lazily and then reused until stopProgressDialog clears it, so the
		// login message is applied only when the dialog is first built.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在登录中...");
		}
		progressDialog.show();

	}

	/**
	 * 关闭进度条
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next startProgressDialog build a fresh dialog.
			progressDialog = null;
		}
	}
	
	/**
	 * Always builds a new non-cancelable dialog with the given text and stores it in the shared
	 * field without showing it, so a later stopProgressDialog dismisses this one.
	 */
	public CustomProgressDialog getProgressDialog(String str) {
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(str);
		return progressDialog;
	}
	
	/**
	 * 获取登陆配置信息
	 * 
	 * @return 配置信息
	 */
	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		// Each setting read here falls back to its resource default when the key was never stored.
		loginConfig.setXmppHost(preferences.getString("xmpp_host", getString(R.string.server_host)));
		loginConfig.setXmppPort(preferences.getInt("xmpp_port",
				getResources().getInteger(R.integer.xmpp_port)));
		loginConfig.setXmppServiceName(preferences.getString(
				"xmpp_service_name",
				getResources().getString(R.string.xmpp_service_name)));

		// Auto-login comes only from the resource flag and never from preferences.
		loginConfig.setAutoLogin(getResources().getBoolean(R.bool.is_autologin));
		loginConfig.setNovisible(preferences.getBoolean("isNovisible",
				getResources().getBoolean(R.bool.is_novisible)));

		loginConfig.setRemember(preferences.getBoolean("isRemember",
				getResources().getBoolean(R.bool.is_remember)));

		// Defaults to true when the key is absent.
		loginConfig.setFirstStart(preferences.getBoolean("isFirstStart", true));
		// ApplicationContext.isLlUser is shared app-wide and is derived only once, on the first
		// call that finds it null. For example, if is_other is stored as true, isLlUser becomes
		// false and this call and later ones read the other_user/other_pass pair.
		if(ApplicationContext.isLlUser==null){
			loginConfig.setOther(preferences.getBoolean("is_other",false));
			ApplicationContext.isLlUser=!loginConfig.isOther();
		}
		// The credentials are null when the chosen keys are absent.
		if (ApplicationContext.isLlUser) {
			loginConfig.setUsername(preferences.getString("username", null));
			loginConfig.setPassword(preferences.getString("password", null));
		} else {
			loginConfig
					.setUsername(preferences.getString("other_user", null));
			loginConfig.setPassword(preferences.getString("other_pass",
					null));
		}
		return loginConfig;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoadUtils.clearCache();
	}
	
	/**
	 * 初始化视图，通过注解绑定root中的控件
	 * 
	 * @param root
	 */
	public void initView(View root) {
		// Fills this fragment's annotated view fields from views found under root.
		AnalyzeAnnotate.findById(this, root);
	}

	public abstract void renovation();

	public abstract void renovation(Object obj);

	public abstract void renovation(Object... objects);
}
