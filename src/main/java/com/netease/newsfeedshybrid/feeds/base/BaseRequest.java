/*
 * Holds a request action name and its string parameters, and serializes the parameters into one
 * flat JSON object string.
 */
package com.netease.newsfeedshybrid.feeds.base;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    private String action;
    private HashMap<String,String> paras;
    public String getAction() {
        return action;
    }

    public String getParas() {
        JSONObject json = new JSONObject();
        // Each entry becomes a string property; for example, {id=7} yields {"id":"7"}. A put that
        // throws is logged and skipped, so the remaining entries are still written.
        for (Map.Entry<String, String> entry : paras.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParas(HashMap<String, String> paras) {
        this.paras = paras;
    }
}
