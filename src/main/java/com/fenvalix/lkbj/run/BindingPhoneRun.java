/*
 * Converts the reply to a phone-binding request into a fresh map holding code, the server msg
 * under data, and type binding.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 绑定手机
 */
public class BindingPhoneRun extends BasicRun{

    public BindingPhoneRun(Class classes) {
        super(classes);
    }

    @Override
    public Map analyzeJson(String json) {
        Map<String, Object> map = new HashMap<String, Object>();

        int code = -1;
        if (HttpUtils.isServerData(json)) {
            try {
                JSONObject result = new JSONObject(json);

                code = result.getInt("code");

                // msg is read whatever the code, so an error message also lands in data; if msg is
                // missing, the JSONException leaves data unset while code already holds the parsed
                // value.
                String msg = result.getString("msg");

                map.put("data",msg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        map.put("code",code);
        map.put("type", "binding");
        return map;
        }
}
