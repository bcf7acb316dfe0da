/*
 * Parses an update-info response, reading method, operator and device type from the json object
 * inherited from JsonConfig.
 */
package com.dorvania.yicamera.bean.update;

import com.dorvania.yicamera.region.JsonConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpUpdateInfoResp extends JsonConfig {

    /**
     * Has the same value as TcpUpdateCheckResp.MSG_TYPE, so this string alone does not tell the
     * two responses apart.
     */
    public static final String MSG_TYPE = "TcpUpdateMsgResp";

    private String method;
    private String operator;
    private int devType;

    public TcpUpdateInfoResp(String jsonStr) { super(jsonStr); }

    public TcpUpdateInfoResp(JSONObject jsonObject) { super(jsonObject); }

    @Override
    protected void parseJson() throws JSONException {
        method = json.optString("method");
        operator = json.optString("operator");
        // Gives -1 when dev_type is absent or not a number.
        devType = json.optInt("dev_type", -1);
    }

    public String getMethod() {
        return method;
    }

    public String getOperator() {
        return operator;
    }

    public int getDevType() {
        return devType;
    }

}
