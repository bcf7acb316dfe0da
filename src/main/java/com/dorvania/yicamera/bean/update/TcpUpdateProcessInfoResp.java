/*
 * Parses an update-progress response, reading method, a progress value and a version string from
 * the json object inherited from JsonConfig.
 */
package com.dorvania.yicamera.bean.update;

import com.dorvania.yicamera.region.JsonConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpUpdateProcessInfoResp extends JsonConfig {

    /**
     * Has the same value as TcpUpdateProcessResp.MSG_TYPE.
     */
    public static final String MSG_TYPE = "TcpUpdateMsgUpdateProcessResp";

    private String method;
    private int updateProcess;
    private String version;

    public TcpUpdateProcessInfoResp(String jsonStr) { super(jsonStr); }

    public TcpUpdateProcessInfoResp(JSONObject jsonObject) { super(jsonObject); }

    @Override
    protected void parseJson() throws JSONException {
        method = json.optString("method");
        // Gives -1 when update_process is absent or not a number, so a real 0 can be told apart
        // from a missing value.
        updateProcess = json.optInt("update_process", -1);
        version = json.optString("version");
    }

    public String getMethod() {
        return method;
    }

    public String getVersion() {
        return version;
    }

    public int getUpdateProcess() {
        return updateProcess;
    }

}
