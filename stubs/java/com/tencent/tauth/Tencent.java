// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry here serves.
// login answers at once, as if the user had agreed in the QQ client. The QQ user is the system
// property "stub.qq.openid", else one made on this device and kept. The access_token is made here
// from the app id and the openid, so one QQ user keeps one token while it is valid (as the SDK
// hands back the same token for the same user and app).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String EXPIRES_IN = "7776000";

	private final Context context;
	private final QQToken qqToken;

	private Tencent(String appId, Context context) {
		this.context = context.getApplicationContext();
		this.qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return qqToken.getAccessToken() != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String openId = System.getProperty("stub.qq.openid");
		if (openId == null) {
			SharedPreferences prefs = context.getSharedPreferences("tencent_stub", Context.MODE_PRIVATE);
			openId = prefs.getString("openid", null);
			if (openId == null) {
				openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				prefs.edit().putString("openid", openId).commit();
			}
		}
		String token = UUID.nameUUIDFromBytes((qqToken.getAppId() + ":" + openId).getBytes())
				.toString().replace("-", "").toUpperCase();
		qqToken.setOpenId(openId);
		qqToken.setAccessToken(token, EXPIRES_IN);
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", token);
			response.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		qqToken.setOpenId(null);
		qqToken.setAccessToken(null, null);
	}

	public QQToken getQQToken() {
		return qqToken;
	}
}
