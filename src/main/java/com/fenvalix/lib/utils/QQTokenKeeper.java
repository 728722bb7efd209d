/*
 * Saves the three token fields to private shared preferences. It does nothing when context or
 * token is null.
 */
package com.fenvalix.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvalix.lib.pojo.TencentQQToken;

/**
 * 保存 QQ 登录的 token
 */
public class QQTokenKeeper {

	private static final String PREFERENCES_NAME = "com_tencent_qq_token";

	public static void writeAccessToken(Context context, TencentQQToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("openid", token.getOpenid());
		editor.putString("access_token", token.getAccess_token());
		editor.putString("expires_in", token.getExpires_in());
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}
}
