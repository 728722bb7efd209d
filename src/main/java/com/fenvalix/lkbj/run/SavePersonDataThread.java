/*
 * Reports the code of a save-user reply in the info map, tagged saveUser. The map is created here
 * if setInfo was not called.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePersonDataThread extends BasicRun {
	private Map<String, Object> info;

	public SavePersonDataThread(Class clazz) {
		super(clazz);
	}

	public Map<String, Object> getInfo() {
		return info;
	}

	public void setInfo(Map<String, Object> info) {
		this.info = info;
	}

	@Override
	public Map analyzeJson(String json) {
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
			// The code is put only for server data. A non-server reply therefore leaves no code
			// key, or an old one in a reused map.
			info.put("code", code);
		}
		info.put("type", "saveUser");
		return info;
	}

}
