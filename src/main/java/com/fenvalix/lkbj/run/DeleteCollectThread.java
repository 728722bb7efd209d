/*
 * Reduces the reply to a delete-favourite request to its code in the reusable info map, tagged
 * with type DeleteCollect.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除收藏
 *
 */
public class DeleteCollectThread extends BasicRun {

  public Map<String, Object> getInfo() {
    return info;
  }

  public void setInfo(Map<String, Object> info) {
    this.info = info;
  }

  public DeleteCollectThread(Class classes) {
    super(classes);
  }

  /**
   * Held across calls; keys from earlier calls or from setInfo remain, and only code and type are
   * overwritten.
   */
  private Map<String, Object> info;

  /**
   * code and type are written on every call, with code -1 without server data.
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
        // Only code is read; a reply whose code is not an int leaves -1.
        code = result.getInt("code");

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    info.put("code", code);
    info.put("type", "DeleteCollect");
    return info;
  }

}
