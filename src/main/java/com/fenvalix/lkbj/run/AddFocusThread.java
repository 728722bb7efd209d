/*
 * Parses the reply to a follow request into the info map, which is created on first use and can
 * also be supplied or read through setInfo and getInfo. Callers may set bask and type beforehand;
 * both are copied into the map alongside code and, on code 0, the int data.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加关注页面
 */
public class AddFocusThread extends BasicRun {

    public Object getBask() {
        return bask;
    }

    public void setBask(Object bask) {
        this.bask = bask;
    }

    private Object bask;

    @Override
    public  String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    private String type;
    public AddFocusThread(Class classes) {
        super(classes);
    }

   private Map<String, Object> info;

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    @Override
    public Map analyzeJson(String json) {
        // Stays -1 without server data or when code is not an int; if code is 0 but data cannot be
        // read, code keeps 0 and no new data is written.
        int code = -1;
        if (info == null) {
            info = new HashMap<String, Object>();
        }
        if (HttpUtils.isServerData(json)) {
            try {
                JSONObject result = new JSONObject(json);
                code = result.getInt("code");
                if(code==0){
                    int data=result.getInt("data");

                    info.put("data",data);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null, empty or whitespace-only type falls back to AddFocus; for example setType("  ")
        // still yields AddFocus.
        info.put("type", StringUtils.isNotBlank(type)?type:"AddFocus");
        info.put("code", code);
        info.put("bask", bask);
        return info;
    }
}
