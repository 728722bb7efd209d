/*
 * Background run for third-party login. execute adds the extra info entries to the request
 * parameters before sending. analyzeJson turns the reply into a map with a code. For an existing
 * or newly created account, the map also holds a userinfo entry with the username and token.
 */
package com.fenvalix.lkbj.run.reg2login;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录：查询是否已注册，未注册则用info注册
 */
public class RegThread extends BasicRun {

	/**
	 * 注册信息：token、nick、gender、figureurl_qq_2、utype
	 */
	private Map<String, String> info;

	public RegThread(Class clazz) {
		super(clazz);
	}

	public void setInfo(Map<String, String> info) {
		this.info = info;
	}

	/**
	 * 注册信息随请求参数一起提交
	 */
	@Override
	public String execute() {
		// Copies into ArrayLists, because lists from Arrays.asList are fixed-size and reject add.
		List<String> names = new ArrayList<String>(Arrays.asList(parmName));
		List<String> values = new ArrayList<String>(Arrays.asList(parmValue));
		if (info != null) {
			for (Map.Entry<String, String> entry : info.entrySet()) {
				// Request parameters win over info on a clash. With parmName {token} and info
				// {token, utype}, only utype is appended.
				if (!names.contains(entry.getKey())) {
					names.add(entry.getKey());
					values.add(entry.getValue());
				}
			}
		}
		return execute(uri, names.toArray(new String[names.size()]), values.toArray(new String[values.size()]));
	}

	/**
	 * 825：账号已存在；20150824：刚注册。userinfo为登录用的username和token
	 */
	@Override
	public Map analyzeJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		// This starting value is kept when the reply is not server data, and it is restored when
		// parsing fails. Only a parsed reply with another code becomes -1.
		int code = 136583255;
		if (HttpUtils.isServerData(json)) {
			try {
				JSONObject result = new JSONObject(json);
				code = result.getInt("code");
				if (code == 825 || code == 20150824) {
					Map<String, String> userinfo = new HashMap<String, String>();
					userinfo.put("username", result.getJSONObject("data").getString("username"));
					// The token comes from info rather than the reply, so info must be set before
					// the run executes.
					userinfo.put("token", info.get("token"));
					map.put("userinfo", userinfo);
				} else {
					code = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = 136583255;
			}
		}
		map.put("code", code);
		return map;
	}
}
