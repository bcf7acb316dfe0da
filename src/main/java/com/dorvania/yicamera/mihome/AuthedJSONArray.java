package com.dorvania.yicamera.mihome;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray subtype marked Serializable. Only the class is marked, and no serialization code is
 * defined here.
 */
public class AuthedJSONArray extends JSONArray implements Serializable {
    public AuthedJSONArray() {
        super();
    }

    public AuthedJSONArray(String json) throws JSONException {
        super(json);
    }

}
