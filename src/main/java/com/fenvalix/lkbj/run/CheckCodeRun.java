/*
 * Converts the reply to a verification-code check into a new map with code, the server msg under
 * msg, and type checkCode.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 校验验证码
 */
public class CheckCodeRun extends BasicRun {

    public CheckCodeRun(Class classes) {
        super(classes);
    }

    @Override
    public Map analyzeJson(String json) {
        Map<String, Object> map = new HashMap<String, Object>();

        // Stays -1 when the reply is not server data or has no int code; a missing msg after a
        // readable code keeps that code.
        int code = -1;
        if (HttpUtils.isServerData(json)) {
            try {
                JSONObject result = new JSONObject(json);

                code = result.getInt("code");

                String msg = result.getString("msg");

                map.put("msg",msg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        map.put("code",code);
        map.put("type", "checkCode");
        return map;
    }

}
