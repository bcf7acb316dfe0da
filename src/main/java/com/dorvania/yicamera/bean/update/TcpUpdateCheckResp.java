/*
 * Parses an update-check response, reading a method name and a check result from the json object
 * inherited from JsonConfig.
 */
package com.dorvania.yicamera.bean.update;

import com.dorvania.yicamera.region.JsonConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpUpdateCheckResp extends JsonConfig {

    public static final String MSG_TYPE = "TcpUpdateMsgResp";

    private String method;
    private int checkResult;

    public TcpUpdateCheckResp(String jsonStr) { super(jsonStr); }

    public TcpUpdateCheckResp(JSONObject jsonObject) { super(jsonObject); }

    @Override
    protected void parseJson() throws JSONException {
        method = json.optString("method");
        // Gives -1 when check_result is absent. The opt calls do not throw, so missing keys
        // produce defaults rather than a JSONException.
        checkResult = json.optInt("check_result", -1);
    }

    public String getMethod() {
        return method;
    }

    public int getCheckResult() {
        return checkResult;
    }

}
