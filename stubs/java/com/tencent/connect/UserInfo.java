// Stand-in for the Tencent QQ open SDK (com.tencent.connect), which no registry here serves.
// getUserInfo answers the profile of the signed-in QQ user: nickname from the system property
// "stub.qq.nickname" (default "QQ用户"), gender from "stub.qq.gender" (default "男").
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("msg", "");
			response.put("nickname", System.getProperty("stub.qq.nickname", "QQ用户"));
			response.put("gender", System.getProperty("stub.qq.gender", "男"));
			response.put("figureurl_qq_2", "http://q.qlogo.cn/qqapp/" + token.getAppId() + "/" + token.getOpenId() + "/100");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
