package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除评论
 *
 */
public class DeleteCommentThread extends BasicRun {

  public DeleteCommentThread (Class classes) {
    super(classes);
  }

  private Map<String, Object> info;

  public Map<String, Object> getInfo() {
    return info;
  }

  public void setInfo(Map<String, Object> info) {
    this.info = info;
  }

  /**
   * The map is created before parsing, so type and code always land. code stays -1 if the reply
   * lacks an int code.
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

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    info.put("type", "DeleteComment");
    info.put("code", code);
    return info;
  }
}
