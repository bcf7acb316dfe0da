package com.dorvania.yicamera.mihome;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject marked Serializable so it can live in Scene. JSONObject itself is not Serializable,
 * so only the marker is added here.
 */
public class SettingJSONObject extends JSONObject implements Serializable {

    public SettingJSONObject() {
    }

    public SettingJSONObject(String jsonSource) throws JSONException {
        super(jsonSource);
    }

}
