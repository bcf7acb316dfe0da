/*
 * Holds a city lookup result that Gson parses from a JSON string.
 */
package com.dorvania.yicamera.bean.gson;

import android.text.TextUtils;

import com.google.gson.Gson;

public class CityInfo {
    public String city;
    public String province;
    public String rectangle;
    public String adcode;
    public String status;
    public String info;
    public int infocode;

    /**
     * Returns null for a null or empty string; otherwise Gson fills the fields by name.
     */
    public static CityInfo parseJson(String jsonStr) {
        if(TextUtils.isEmpty(jsonStr))
            return null;
        return new Gson().fromJson(jsonStr, CityInfo.class);
    }

}
