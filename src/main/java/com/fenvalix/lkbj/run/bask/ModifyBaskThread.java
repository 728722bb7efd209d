/*
 * Puts the integer code of a modify-bask reply into the info map and returns that map. The map is
 * package-visible and is created here on first use.
 */
package com.fenvalix.lkbj.run.bask;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBaskThread extends BasicRun {
	Map<String, Object> info;

	public ModifyBaskThread(Class clazz) {
		super(clazz);
	}

	@Override
	public Map analyzeJson(String json) {
		// -1 means the reply was not server data or had no readable code.
		int code = -1;
		if (info == null) {
			info = new HashMap<String, Object>();
		}
		if (HttpUtils.isServerData(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				code = jsonObject.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		info.put("code", code);
		return info;
	}
}
