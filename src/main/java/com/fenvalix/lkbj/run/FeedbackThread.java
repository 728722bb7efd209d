/*
 * Reduces the reply to a report request to its code in the reusable info map, tagged with type
 * report.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报晒吧
 */
public class FeedbackThread extends BasicRun {

  /**
   * Created on the first analyzeJson call if setInfo has not supplied one.
   */
  private Map<String, Object> info;

  public Map<String, Object> getInfo() {
    return info;
  }

  public void setInfo(Map<String, Object> info) {
    this.info = info;
  }

  public FeedbackThread(Class classes) {
    super(classes);
  }

  @Override
  public Map analyzeJson(String json) {
    // Stays -1 when the reply is not server data or its code cannot be read as an int.
    int code = -1;
    if (info == null) {
      info = new HashMap<String, Object>();
    }
    if (HttpUtils.isServerData(json)) {
      try {
        JSONObject result = new JSONObject(json);
        code = result.getInt("code");

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    info.put("code", code);
    info.put("type", "report");
    return info;
  }
}
