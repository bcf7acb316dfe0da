/*
 * Reads the forced and latest Android version codes and the upgrade message from a JSON object or
 * string; isValid records whether all three keys were present and of a usable type.
 */
package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeJson {

    public int androidForceVersionCode;
    public int androidLatestVersionCode;
    public String androidLatestVersionMsg;

    private JSONObject mUpgrade;
    
    public boolean isValid;
    
    /**
     * On failure the version codes stay 0 and the message may be null, so isValid must be checked
     * first.
     */
    public UpgradeJson(JSONObject jsonobject) {
        try {
            mUpgrade = jsonobject;
            parseFromJson();
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    public UpgradeJson(String string) {
        try {
            mUpgrade = new JSONObject(string);
            parseFromJson();
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    public String toString() {
        return String.valueOf(mUpgrade);
    }

    private void parseFromJson() throws JSONException {
        androidForceVersionCode = mUpgrade.getInt("androidForceVersionCode");
        androidLatestVersionCode = mUpgrade.getInt("androidLatestVersionCode");
        androidLatestVersionMsg = mUpgrade.getString("androidLatestVersionMsg");
        // The message marks line breaks with &&, so Fixes&&Faster is shown as two lines.
        androidLatestVersionMsg = androidLatestVersionMsg.replace("&&", "\n");
    }
}
