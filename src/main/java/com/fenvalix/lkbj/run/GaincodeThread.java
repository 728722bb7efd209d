/*
 * Reads the reply to a verification-code request into the reusable info map: code, plus the int
 * data stored under gaincode.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 *
 */
public class GaincodeThread extends BasicRun {

  public GaincodeThread (Class classes) {
    super(classes);
  }

  Map<String, Object> info;
  private int gaincode;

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
        gaincode = result.getInt("data");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Written whenever the reply passes isServerData, even if parsing failed; gaincode then
      // keeps its value from the previous call, or 0 on the first.
      info.put("gaincode", gaincode);
    }
    info.put("code", code);
    return info;
  }

}
