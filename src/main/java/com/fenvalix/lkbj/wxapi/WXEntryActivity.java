/*
 * Activity that receives WeChat SDK results. onCreate and onNewIntent both pass the intent to
 * ApplicationContext.iwxapi, which calls back onResp. A successful auth response queues a
 * RegThread GET with the auth code as token and utype 3, and the result is routed to
 * LoginActivity. Any other response stops LoginActivity's progress dialog, if it is registered,
 * and closes this activity.
 */
package com.fenvalix.lkbj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.base.BasicActivity;
import com.fenvalix.lkbj.activity.reg2login.LoginActivity;
import com.fenvalix.lkbj.run.reg2login.RegThread;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录回调：用授权码查询或注册账号，结果交给LoginActivity，由它登录后关闭本界面
 */
public class WXEntryActivity extends BasicActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.iwxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this new one, not the
		// intent that created the activity.
		setIntent(intent);
		ApplicationContext.iwxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Needs both the OK code and the SendAuth type. An OK response of any other type takes the
		// else branch and finishes the activity.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			String code = ((SendAuth.Resp) resp).code;
			Map<String, String> info = new HashMap<String, String>();
			info.put("token", code);
			// Since token is already a request parameter, RegThread appends only utype from this
			// map. The token in the map is still used for userinfo.
			info.put("utype", "3");

			RegThread reg = new RegThread(LoginActivity.class);
			reg.setUri("http://203.0.113.10:9090/plugins/other/otherIsRegServlet");
			reg.setGet(true);
			reg.setParmName(new String[] { "token" });
			reg.setParmValue(new String[] { code });
			reg.setInfo(info);
			ApplicationContext.POOL.execute(reg);
		} else {
			// 取消或拒绝授权
			Activity login = ApplicationContext.getActivity(LoginActivity.class.getName());
			if (login != null) {
				((BasicActivity) login).stopProgressDialog();
			}
			// Only this branch calls finish; the success branch leaves the activity open.
			finish();
		}
	}
}
