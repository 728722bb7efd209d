/*
 * Parses the reply to a forgotten-password reset into the reusable info map: code, type modify,
 * and on code 0 the string data.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码提交修改的密码
 */
public class ForgetPasswordThread extends BasicRun {

  public ForgetPasswordThread (Class classes) {
    super(classes);
  }

  /**
   * Package-private with no accessors here; created lazily by analyzeJson.
   */
  Map<String, Object> info;

  /**
   * On code 0, data is read as a string. code is -1 without server data.
   */
  @Override
  public Map analyzeJson(String json) {
    int code = -1;
    if (info == null) {
      info = new HashMap<String, Object>();
    }
    if (HttpUtils.isServerData(json)) {
      try {
        JSONObject result = new JSONObject(json);
        code = result.getInt("code");
        if (code == 0) {
          // If data is missing, the catch keeps code 0 with no new data key, and a data value from
          // an earlier call stays in the map.
          String data = result.getString("data");
          info.put("data", data);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    info.put("code", code);
    info.put("type", "modify");
    return info;
  }
}
