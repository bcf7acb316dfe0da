/*
 * Parses a response whose only read field is method, from the json object inherited from
 * JsonConfig. It shares its message type string with TcpUpdateProcessInfoResp.
 */
package com.dorvania.yicamera.bean.update;

import com.dorvania.yicamera.region.JsonConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpUpdateProcessResp extends JsonConfig {

    public static final String MSG_TYPE = "TcpUpdateMsgUpdateProcessResp";

    private String method;

    public TcpUpdateProcessResp(String jsonStr) { super(jsonStr); }

    public TcpUpdateProcessResp(JSONObject jsonObject) { super(jsonObject); }

    @Override
    protected void parseJson() throws JSONException {
        // An absent method gives an empty string, not null.
        method = json.optString("method");
    }

    public String getMethod() {
        return method;
    }

}
