/*
 * Parses the comment-list reply: on code 0 the data array becomes a List<Comment> through Gson and
 * is stored under comment in the reusable info map, alongside type commentlist and the code.
 */
package com.fenvalix.lkbj.run;

import com.google.gson.reflect.TypeToken;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lkbj.entity.Comment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 晒吧评论列表 */
public class CommentListThread extends BasicRun {

  public CommentListThread (Class classes) {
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
   * info is created on first use and reused afterwards. type and code are written on every call,
   * with code -1 when parsing fails.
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
          // 获取评论

          JSONArray data = result.getJSONArray("data");
          // Gson needs the TypeToken to know the element type; each object in the JSON array maps
          // to a Comment entry in order.
          List<Comment> comment = JsonUtil.GSON.fromJson(data.toString(),
              new TypeToken<List<Comment>>() {
              }.getType());
          info.put("comment", comment);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // Resets code even when it was already parsed as 0, so a missing or non-array data is
        // reported as -1; this put is then overwritten with the same value below.
        code = -1;
        info.put("code", code);
      }
    }

    info.put("type", "commentlist");
    info.put("code", code);

    return info;
  }
}
