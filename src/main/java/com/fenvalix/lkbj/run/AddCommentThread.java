/*
 * Turns the server reply to an add-comment request into a result map: it reads the int code and,
 * on code 0, the int data, and always tags the map with type addcomment. The map lives in info and
 * is reused across calls, so a data value from an earlier success stays until a later success
 * overwrites it.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lkbj.entity.Comment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 添加评论 */
public class AddCommentThread extends BasicRun {
    private String type;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    private Comment comment;

    public AddCommentThread (Class clazz) {
        super (clazz);
    }

    private Map<String, Object> info;

    @Override
    public Map analyzeJson (String json) {
        // Stays -1 when HttpUtils.isServerData rejects the reply or the code field cannot be read
        // as an int.
        int code = -1;
        if (info == null) {
            info = new HashMap<String, Object>();
        }
        if (HttpUtils.isServerData(json)) {
            try {
                JSONObject result = new JSONObject(json);
                code = result.getInt("code");
                if(code==0){
                    int id= result.getInt("data");
                    info.put("data",id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        info.put("code", code);
        info.put("type", "addcomment");
        return info;
    }

}
