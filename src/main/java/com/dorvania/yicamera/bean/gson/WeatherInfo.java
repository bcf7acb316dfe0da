/*
 * Holds one day's weather as text fields and builds instances from JSON with Gson, either from a
 * single object or from an array, matching JSON keys to the field names.
 */
package com.dorvania.yicamera.bean.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WeatherInfo {

    public String date;//日期
    public String daypower;//： 日间风力
    public String daytemp;//日间最高气温
    public String dayweather;//日间天气
    public String daywind;
    public String nightpower;//夜间风力
    public String nighttemp;//夜间最低气温
    public String nightweather;//夜间天气
    public String nightwind;
    public String week;//星期

    public static WeatherInfo parseJson(String json) {
        // Null or empty input returns null rather than an object, so callers must check for it,
        // and malformed JSON makes Gson throw instead.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, WeatherInfo.class);
    }

    public static List<WeatherInfo> parseJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the ArrayList<WeatherInfo> type at runtime, so
        // Gson builds WeatherInfo elements rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<WeatherInfo>>() {
        }.getType());
    }

    @Override
    public String toString() {
        return "WeatherInfo{" +
                "date='" + date + '\'' +
                ", daypower='" + daypower + '\'' +
                ", daytemp='" + daytemp + '\'' +
                ", dayweather='" + dayweather + '\'' +
                ", daywind='" + daywind + '\'' +
                ", nightpower='" + nightpower + '\'' +
                ", nighttemp='" + nighttemp + '\'' +
                ", nightweather='" + nightweather + '\'' +
                ", nightwind='" + nightwind + '\'' +
                ", week='" + week + '\'' +
                '}';
    }
}
