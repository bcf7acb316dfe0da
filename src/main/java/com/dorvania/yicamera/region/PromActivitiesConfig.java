/*
 * Reads the promotion icon, lottery address and activity flag from the prom_activities section.
 * All three use optString, so a missing key gives an empty string, and the flag stays a string
 * rather than being parsed into a number or boolean.
 */
package com.dorvania.yicamera.region;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * config promotion activities
 */
public class PromActivitiesConfig extends JsonConfig {

    public String activitiesIcon;
    public String lotteryAddress;
    public String activitiesFlag;

    public PromActivitiesConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseJson() throws JSONException {
        activitiesIcon = json.optString("market_activities_icon");
        lotteryAddress = json.optString("market_activities_lottery_address");
        activitiesFlag = json.optString("market_activities_flag");
    }

}
