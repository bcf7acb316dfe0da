/*
 * Parses the forced and latest Android version codes and the latest-version message from the
 * upgrade section.
 */
package com.dorvania.yicamera.region;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App升级相关信息
 */

public class UpgradeConfig extends JsonConfig {
    public int forceVersionCode;
    public int latestVersionCode;
    public String latestVersionMsg;

    public UpgradeConfig(String json) {
        super(json);
    }

    public UpgradeConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseJson() throws JSONException {
        // getInt and getString throw JSONException for a missing key, so both codes and the
        // message are required.
        forceVersionCode = json.getInt("androidForceVersionCode");
        latestVersionCode = json.getInt("androidLatestVersionCode");
        latestVersionMsg = json.getString("androidLatestVersionMsg");
        // Each "&&" becomes a newline; for example, "Fix&&Speed up" becomes two lines.
        latestVersionMsg = latestVersionMsg.replace("&&", "\n");
    }
}
